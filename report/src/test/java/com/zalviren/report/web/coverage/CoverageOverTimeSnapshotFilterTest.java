/*
 * Unit-tests CoverageOverTimeSnapshotFilter without the server, against a fixed clock, so every
 * expected instant is exact. One test checks how the limit and the age of the earliest commit pick
 * the first snapshot and the spacing. The other builds two in-memory runs and checks which run's
 * figures each snapshot carries.
 */
package com.zalviren.report.web.coverage;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import com.zalviren.report.web.coverage.projection.CoverageDto;
import com.zalviren.report.web.project.ProjectGroup;
import com.zalviren.report.web.run.LineCoverageType;
import com.zalviren.report.web.run.Run;

import java.time.Clock;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The snapshots of coverage over time, seen on 2026-06-15 at noon UTC.
 */
class CoverageOverTimeSnapshotFilterTest {

    /**
     * Fixes now at a Monday noon, UTC.
     */
    private static final Clock CLOCK = Clock.fixed(Instant.parse("2026-06-15T12:00:00Z"), ZoneOffset.UTC);

    @Test
    void startsAndSpacesTheSnapshotsByTheLimitOrTheAgeOfTheEarliestCommit() {
        // The 30d and 12m limits ignore the much older commit. 30d starts at midnight 29 days
        // before the clock's day, and 12m starts on the first day of the month eleven months back.
        assertSnapshots("30d", "2020-01-01T00:00:00Z", "2026-05-17T00:00", Period.ofDays(1));
        assertSnapshots("12m", "2020-01-01T00:00:00Z", "2025-07-01T00:00", Period.ofMonths(1));
        // "all": daily after a commit days old, weekly from the Monday after one months old (a Saturday),
        // monthly after one a year old, quarterly after one years old
        assertSnapshots("all", "2026-06-05T08:00:00Z", "2026-06-06T00:00", Period.ofDays(1));
        // This commit falls on a Saturday about three months back, so the weekly snapshots start
        // two days later.
        assertSnapshots("all", "2026-03-07T08:00:00Z", "2026-03-09T00:00", Period.ofWeeks(1));
        assertSnapshots("all", "2025-06-20T08:00:00Z", "2025-07-01T00:00", Period.ofMonths(1));
        // A commit three years old starts the quarterly snapshots on the first day of the next
        // calendar quarter.
        assertSnapshots("all", "2023-05-10T08:00:00Z", "2023-07-01T00:00", Period.ofMonths(3));
    }

    @Test
    void eachSnapshotShowsTheLastRunBeforeItOrNoCoverage() {
        // The runs are never kept in variables, so the Run constructor must attach each run to the
        // project, which is how the filter finds them.
        ProjectGroup project = new ProjectGroup("shop");
        new Run("build-1", project, Instant.parse("2026-06-12T10:00:00Z"))
                .addCoverage(LineCoverageType.COVERED_LINE_COUNT, 5);
        new Run("build-2", project, Instant.parse("2026-06-14T10:00:00Z"))
                .addCoverage(LineCoverageType.COVERED_LINE_COUNT, 7);

        List<CoverageDto> coverage = new CoverageOverTimeSnapshotFilter("30d", Instant.parse("2026-06-12T10:00:00Z"),
                List.of(project), CLOCK).getProjectGroupCoverage();

        // 30 snapshots, one at the end of each day, then one for now
        Map<Instant, List<CoverageDto>> snapshots = coverage.stream()
                .collect(Collectors.groupingBy(CoverageDto::getCommitDate));
        assertThat(snapshots).hasSize(31);
        assertThat(snapshots.get(Instant.parse("2026-06-11T23:59:59.999999999Z"))).hasSize(13)
                .allSatisfy(empty -> assertThat(empty.getValue()).isZero())
                .noneMatch(empty -> empty.getLineCoverageType() == LineCoverageType.COVERED_LINE_COUNT);
        // Each end of day shows the last run committed before it. The first run's 5 holds for two
        // days and the second run's 7 from its own day on. The final snapshot at the clock's
        // instant repeats 7.
        assertThat(coverage).filteredOn(c -> c.getLineCoverageType() == LineCoverageType.COVERED_LINE_COUNT)
                .extracting(CoverageDto::getCommitDate, CoverageDto::getValue)
                .containsExactly(
                        tuple(Instant.parse("2026-06-12T23:59:59.999999999Z"), 5L),
                        tuple(Instant.parse("2026-06-13T23:59:59.999999999Z"), 5L),
                        tuple(Instant.parse("2026-06-14T23:59:59.999999999Z"), 7L),
                        tuple(Instant.parse("2026-06-15T12:00:00Z"), 7L));
    }

    private static void assertSnapshots(String limit, String earliestCommit, String earliestSnapshot,
                                        Period spacing) {
        CoverageOverTimeSnapshotFilter filter = new CoverageOverTimeSnapshotFilter(limit,
                Instant.parse(earliestCommit), List.of(), CLOCK);
        assertThat(filter.getEarliestSnapshot()).as(limit + " from " + earliestCommit)
                .isEqualTo(LocalDateTime.parse(earliestSnapshot));
        assertThat(filter.getSnapshotSpacing()).as(limit + " from " + earliestCommit).isEqualTo(spacing);
    }
}
