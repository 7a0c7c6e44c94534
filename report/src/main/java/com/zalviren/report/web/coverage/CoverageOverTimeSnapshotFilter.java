package com.zalviren.report.web.coverage;

import com.zalviren.report.web.coverage.projection.CoverageDto;
import com.zalviren.report.web.project.ProjectGroup;
import com.zalviren.report.web.run.LineCoverageType;
import com.zalviren.report.web.run.Run;
import com.zalviren.report.web.run.RunCoverage;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.temporal.ChronoField;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAmount;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * Organises the data returned for coverage over time requests
 */
public class CoverageOverTimeSnapshotFilter {
    private final CoverageLimit limit;
    private final Instant earliestCommit;
    private final List<ProjectGroup> projectsWithRuns;
    private final Clock clock;

    /**
     * Only the exact strings "30d" and "12m" select a window, case included; anything else means
     * all time. The limit must not be null.
     */
    enum CoverageLimit {
        ALL_TIME,
        DAYS_30,
        MONTHS_12;

        static CoverageLimit fromString(String limit) {
            if (limit.equals("30d")) {
                return DAYS_30;
            }
            if (limit.equals("12m")) {
                return MONTHS_12;
            }
            return ALL_TIME;
        }
    }

    /**
     * Takes the earliest commit and clock directly, so tests can fix both instead of deriving them
     * from runs.
     */
    @VisibleForTesting
    CoverageOverTimeSnapshotFilter(String limit, Instant earliestCommit, List<ProjectGroup> projectGroups, Clock clock) {
        this.clock = clock;
        this.limit = CoverageLimit.fromString(limit);
        this.projectsWithRuns = projectGroups;
        this.earliestCommit = earliestCommit;
    }

    public CoverageOverTimeSnapshotFilter(String limit, ProjectGroup projectGroup) {
        clock = Clock.systemDefaultZone();
        this.limit = CoverageLimit.fromString(limit);
        projectsWithRuns = projectGroup.getChildrenWithRuns();
        // Computed last because it needs projectsWithRuns and, as a fallback, the clock.
        earliestCommit = fetchEarliestCommitFromProjectGroups();
    }

    public CoverageOverTimeSnapshotFilter(String limit, List<ProjectGroup> projectGroups) {
        clock = Clock.systemDefaultZone();
        this.limit = CoverageLimit.fromString(limit);
        projectsWithRuns = projectGroups.stream().flatMap(group -> group.getChildrenWithRuns().stream()).collect(Collectors.toList());
        earliestCommit = fetchEarliestCommitFromProjectGroups();
    }

    /**
     * Takes the earliest commit date among each group's earliest run. With no groups it falls back
     * to now, which selects daily spacing.
     */
    private Instant fetchEarliestCommitFromProjectGroups() {
        return projectsWithRuns.stream()
                .map(ProjectGroup::getEarliestRun)
                .min(Comparator.comparing(Run::getCommitDate))
                .map(Run::getCommitDate)
                .orElse(Instant.now(clock));
    }

    public List<CoverageDto> getProjectGroupCoverage() {
        if (projectsWithRuns.isEmpty()) {
            return Collections.emptyList();
        }

        List<CoverageDto> coverage = new ArrayList<>();

        // The wall-clock time in the clock's zone is read as if it were UTC, so snapshot
        // boundaries fall on local midnights written as UTC instants.
        LocalDateTime now = LocalDateTime.now(clock);
        Instant nowInstant = now.toInstant(ZoneOffset.UTC);
        TemporalAmount step = getSnapshotSpacing();
        LocalDateTime snap = getEarliestSnapshot();

        while (snap.isBefore(now)) {
            // One nanosecond before the boundary, so a snapshot shows the state at the end of the
            // previous period. For example, 00:00 of a day becomes 23:59:59.999999999 of the day
            // before.
            Instant snapInstant = snap.toInstant(ZoneOffset.UTC).minusNanos(1);

            List<CoverageDto> runCoverage = sumCoverage(getProjectGroupCoverageAtSnapshot(projectsWithRuns, snapInstant), snapInstant);
            // When no run exists yet, zero values keep one point per step so the series has no
            // gaps.
            if (runCoverage.isEmpty()) {
                coverage.addAll(emptyCoverage(snapInstant));
            } else {
                coverage.addAll(runCoverage);
            }

            snap = snap.plus(step);
        }

        // The final point is at the current instant and is not padded with zeros when there is no
        // coverage.
        coverage.addAll(sumCoverage(getProjectGroupCoverageAtSnapshot(projectsWithRuns, nowInstant), nowInstant));
        return coverage;
    }

    @VisibleForTesting
    List<CoverageDto> emptyCoverage(Instant snapshot) {
        // All entries of one snapshot share this epoch-millisecond id, which marks the point in
        // time rather than a run.
        Long id = snapshot.toEpochMilli();
        return Arrays.stream(LineCoverageType.values())
                .filter(lineCoverageType -> lineCoverageType != LineCoverageType.COVERED_LINE_COUNT)
                .map(lineCoverageType -> new CoverageDto(lineCoverageType, 0L, id, snapshot))
                // No RunCoverage objects existed, so we create empty ones.
                .collect(Collectors.toList());
    }

    /**
     * Gathers up the coverage data and sums it per line coverage type
     *
     * @param runCoverages a list of the coverages of one or more runs
     * @param snapshot the time of which the runs occurred, doesn't have to the exact time in the run data
     * @return a list of one CoverageDto per line coverage type
     */
    @VisibleForTesting
    List<CoverageDto> sumCoverage(List<RunCoverage> runCoverages, Instant snapshot) {
        // Values of the same line coverage type are summed across runs: 10 and 5 give one entry of
        // 15. The result order comes from a hash map, so callers sort it.
        Long runId = snapshot.toEpochMilli();
        Map<LineCoverageType, CoverageDto> coverageMap = runCoverages.stream()
                .collect(Collectors.toMap(
                        RunCoverage::getLineCoverageType,
                        cov -> new CoverageDto(cov.getLineCoverageType(), cov.getValue(), runId, snapshot),
                        (existing, nextCoverage) -> {
                            Long newValue = existing.getValue() + nextCoverage.getValue();
                            return new CoverageDto(existing.getLineCoverageType(), newValue, runId, snapshot);
                        }
                ));

        return new ArrayList<>(coverageMap.values());
    }


    /**
     * For the list of project groups, for the list of their last runs, get the list of run coverage.
     * @param projects a list of project groups
     * @param snapshot the snapshot date/time of the collective coverage
     * @return a full list of RunCoverage objects for all project groups at the given snapshot.
     */
    @VisibleForTesting
    List<RunCoverage> getProjectGroupCoverageAtSnapshot(List<ProjectGroup> projects, Instant snapshot) {
        // Projects with no run before the snapshot contribute nothing rather than zeros.
        return projects.stream().flatMap((ProjectGroup project) -> {
            Run lastRun = project.getLastRunBeforeDate(snapshot);
            if (lastRun != null) {
                return lastRun.getCoverages().stream();
            }
            return Stream.empty();
        })
        .collect(Collectors.toList());
    }

    /**
     * For 30 days this starts 29 days before today's midnight. With daily steps that gives 30
     * snapshots, today's midnight included, plus the final point at now. For 12 months it starts
     * on the first of the month 11 months back, giving 12 monthly snapshots.
     */
    public LocalDateTime getEarliestSnapshot() {
        LocalDateTime startOfDay = LocalDate.now(clock).atStartOfDay();
        if (limit == CoverageLimit.DAYS_30) {
            return startOfDay.minusDays(29);
        }

        if (limit == CoverageLimit.MONTHS_12) {
            return startOfDay.withDayOfMonth(1).minusMonths(11);
        }


        // Each tier starts one step after the period holding the earliest commit, so the first
        // snapshot already includes that run. These thresholds must match getSnapshotSpacing, or
        // snapshots drift off period starts.
        LocalDateTime today = LocalDateTime.now(clock);
        LocalDateTime earliestCommitSOD = LocalDate.ofInstant(earliestCommit, ZoneOffset.UTC).atStartOfDay();
        if (earliestCommit.isAfter(today.minusDays(60).toInstant(ZoneOffset.UTC))) {
            // earliest commit was fewer than ~ 2 months ago, one day at a time
            return earliestCommitSOD.plusDays(1);
        }
        if (earliestCommit.isAfter(today.minusDays(210).toInstant(ZoneOffset.UTC))) {
            // earliest commit was fewer than ~ 7 months ago, one week at a time,
            return earliestCommitSOD.with(ChronoField.DAY_OF_WEEK, DayOfWeek.MONDAY.getValue()).plusWeeks(1);
        }
        if (earliestCommit.isAfter(today.minusYears(2).toInstant(ZoneOffset.UTC))) {
            // earliest commit was fewer than ~ 2 years ago, one month at a time,
            return earliestCommitSOD.withDayOfMonth(1).plusMonths(1);
        }
        // earliest commit was more than ~ 2 years, one quarter year at a time
        return earliestCommitSOD.with(IsoFields.DAY_OF_QUARTER, 1).plus(1, IsoFields.QUARTER_YEARS);
    }

    @VisibleForTesting
    TemporalAmount getSnapshotSpacing() {
        if (limit == CoverageLimit.DAYS_30) {
            return Period.ofDays(1);
        }

        if (limit == CoverageLimit.MONTHS_12) {
            return Period.ofMonths(1);
        }

        LocalDateTime today = LocalDateTime.now(clock);
        if (earliestCommit.isAfter(today.minusDays(60).toInstant(ZoneOffset.UTC))) {
            // earliest commit was fewer than ~ 2 months ago, one day at a time
            return Period.ofDays(1);
        }

        if (earliestCommit.isAfter(today.minusDays(210).toInstant(ZoneOffset.UTC))) {
            // earliest commit was fewer than ~ 7 months ago, one week at a time,
            return Period.ofWeeks(1);
        }
        if (earliestCommit.isAfter(today.minusYears(2).toInstant(ZoneOffset.UTC))) {
            // earliest commit was fewer than ~ 2 years ago, one month at a time,
            return Period.ofMonths(1);
        }

        // earliest commit was more than ~ 2 years, one quarter year at a time
        return Period.ofMonths(3);
    }
}
