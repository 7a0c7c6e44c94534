package com.zalviren.report.web.coverage;

import com.zalviren.report.web.coverage.projection.CoverageDto;
import com.zalviren.report.web.run.LineCoverageType;

import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * Builds per-run line coverage series. Each run gets an extra covered-line-count row, and
 * percentages are computed within that run only.
 */
@Service
public class CoverageService {
    /**
     * Add a DTO for Covered Line Count and returns the combined coverage data sorted by commit date including percentage field.
     *
     * @param coverageDtoList Coverage data for a list of runs
     * @return coverage data sorted by commit date including percentage field
     */
    public List<CoverageDto> addTotalCoverageAndPercentageAndSort(List<CoverageDto> coverageDtoList) {
        // Runs with a null commit date come first. Rows sharing a date keep the order of the
        // grouping map, which is not defined.
        return coverageDtoList.stream()
                .collect(Collectors.groupingBy(CoverageDto::getRunEntityId))
                .values()
                .stream()
                .map(this::addDtoForCoveredLineCount)
                .map(this::setPercentage)
                .flatMap(Collection::stream)
                .sorted(Comparator.comparing(CoverageDto::getCommitDate, Comparator.nullsFirst(Comparator.naturalOrder())))
                .collect(Collectors.toList());
    }

    private List<CoverageDto> addDtoForCoveredLineCount(List<CoverageDto> coverageDtos) {
        // The row is appended before the percentage step, so it also receives a percentage. It
        // counts toward the total only if isPartOfTotalLineCount is true for COVERED_LINE_COUNT.
        coverageDtos.add(createDtoForCoveredLineCount(coverageDtos));
        return coverageDtos;
    }

    private CoverageDto createDtoForCoveredLineCount(List<CoverageDto> coverageDtos) {
        // groupingBy never yields an empty group, so index 0 exists. All rows in the group share
        // the run id, and the date is taken from the first row.
        Long runEntityId = coverageDtos.get(0).getRunEntityId();
        Instant date = coverageDtos.get(0).getCommitDate();
        Long coveredLineCount = calculateCoveredLineCount(coverageDtos);

        return new CoverageDto(LineCoverageType.COVERED_LINE_COUNT,
            coveredLineCount,
            runEntityId,
            date);
    }



    /**
     * Set the percentage field for a list of coverage data. It loops over the coverageDtos to find the Total Line Count
     * and applies the percentage calculation.
     *
     * @param coverageDtos List of coverage for a collection of one or more Runs
     * @return the coverage DTOs with updated percentage field
     */
    public List<CoverageDto> setPercentage(List<CoverageDto> coverageDtos) {
        // Only rows flagged as part of the total are summed. A total of 0 is still passed to every
        // row.
        long totalLineCount = coverageDtos.stream()
                .filter(CoverageDto::isPartOfTotalLineCount)
                .mapToLong(CoverageDto::getValue)
                .sum();

        coverageDtos.forEach(coverageDto -> coverageDto.setPercentage(totalLineCount));
        return coverageDtos;
    }

    private long calculateCoveredLineCount(List<CoverageDto> coverageDtos) {
        // Covered lines are the sum of these three types. For example, MANUAL 10,
        // DIFFBLUE_UNION_MANUAL 5 and DIFFBLUE 3 give 18, and rows of other types are ignored.
        Set<LineCoverageType> coveredLineCoverageTypes = new HashSet<>(Arrays.asList(LineCoverageType.MANUAL,
                LineCoverageType.DIFFBLUE_UNION_MANUAL, LineCoverageType.DIFFBLUE));
        return coverageDtos.stream()
                .filter(coverageDto -> coveredLineCoverageTypes.contains(coverageDto.getLineCoverageType()))
                .mapToLong(CoverageDto::getValue)
                .sum();
    }
}
