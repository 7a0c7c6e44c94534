/*
 * Spring Data repository that builds coverage reports from the latest run of each project in
 * LatestProjectView. Every query except the two "AllProjects" ones picks projects by name prefix:
 * a name matches if it equals the prefix or starts with the prefix plus a dot. For example, "a.b"
 * matches "a.b" and "a.b.c" but not "a.bc". Results come from the JPQL text alone, either as
 * constructor projections or as single counts.
 */
package com.zalviren.report.web.coverage;

import com.zalviren.report.web.coverage.projection.CoverageDetails;
import com.zalviren.report.web.coverage.projection.CoverageDto;
import com.zalviren.report.web.coverage.projection.GroupCoverageDetails;
import com.zalviren.report.web.coverage.projection.MethodCoverageDetails;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface LatestProjectRepository extends JpaRepository<LatestProjectView, Long> {
    // Get all method coverage details for a give prefix
    @Query("SELECT \n" +
            "new com.zalviren.report.web.coverage.projection.MethodCoverageDetails(\n" +
            "  rm.id, \n" +
            "  rc.id, \n" +
            "  rm.name, \n" +
            "  SUM(CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT) THEN coverage.value ELSE 0 END), \n" +
            "  SUM((CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT) THEN value ELSE 0 END) - (CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.COVERED_LINE_COUNT) THEN value ELSE 0 END)), \n" +
            "  CASE \n" +
            "    WHEN (SUM(CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT) THEN coverage.value ELSE 0 END) = 0) THEN 0.0 \n" +
            "    ELSE (SUM(CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.MANUAL_COVERED_LINE_COUNT) THEN coverage.value ELSE 0 END) * 100.0 / SUM(CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT) THEN coverage.value ELSE 0 END)) \n" +
            "    END, \n" +
            "  CASE \n" +
            "    WHEN (SUM(CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT) THEN coverage.value ELSE 0 END) = 0) THEN 0.0 \n" +
            "    ELSE (SUM(CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.DIFFBLUE_COVERED_LINE_COUNT) THEN coverage.value ELSE 0 END) * 100.0 / SUM(CASE WHEN coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT THEN coverage.value ELSE 0 END)) \n" +
            "    END, \n" +
            "  CASE \n" +
            "    WHEN (SUM(CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT) THEN coverage.value ELSE 0 END) = 0) THEN 0.0 \n" +
            "    ELSE (SUM(CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.COVERED_LINE_COUNT) THEN coverage.value ELSE 0 END) * 100.0 / SUM(CASE WHEN coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT THEN coverage.value ELSE 0 END)) \n" +
            "    END, \n" +
            "  SUM(CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.DIFFBLUE_TEST_COUNT) THEN coverage.value ELSE 0 END) \n" +
            ", \n" +
            "  (CASE WHEN (rm.outputCode IN ('R000', 'T000')) THEN null ELSE rm.outputCode END), \n" +
            "  (CASE WHEN (rm.outputCode IN ('R000', 'T000')) THEN null ELSE rm.outputCodeDesc END), \n" +
            "  (CASE WHEN (rm.outcomeCode IN ('R000', 'T000', rm.outputCode)) THEN null ELSE rm.outcomeCode END), \n" +
            "  (CASE WHEN (rm.outcomeCode IN ('R000', 'T000', rm.outputCode)) THEN null ELSE rm.outcomeCodeDesc END) \n" +
            ")\n" +
            "FROM  RunMethodCoverage coverage \n" +
            "JOIN  RunMethod rm ON rm.id = coverage.runMethod.id \n" +
            "JOIN  RunClass rc ON rc.id = rm.runClass.id \n" +
            "JOIN  RunPackage rp ON rp.id = rc.runPackage.id \n" +
            "JOIN  RunModule rmod ON rmod.id = rp.runModule.id \n" +
            "JOIN  LatestProjectView lpv ON lpv.id = rmod.run.id \n" +
            "WHERE lpv.projectName = :prefix \n" +
            "OR lpv.projectName LIKE CONCAT(:prefix, '.%') \n" +
            "GROUP BY rm.id, rc.id")
    List<MethodCoverageDetails> getMethodsCoverageDetailsForProjectsLike(@Param("prefix") String projectName);

    /**
     * Gives one CoverageDetails row per class from RunClassCoverage, grouped by class id. The sums
     * and percentage rules match the method-level query: each sum picks one LineCoverageType
     * through a CASE, and uncovered lines are total minus covered. Each percentage is 0.0 when
     * total lines are 0, which avoids dividing by zero. For example, total 40, covered 30 and
     * manual 20 give 10 uncovered, covered 75.0 and manual 50.0. This query has no output or
     * outcome codes.
     */
    @Query("SELECT \n" +
            "new com.zalviren.report.web.coverage.projection.CoverageDetails(\n" +
            "  rc.id, \n" +
            "  rc.fullyQualifiedName, \n" +
            "  SUM(CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT) THEN coverage.value ELSE 0 END), \n" +
            "  SUM((CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT) THEN value ELSE 0 END) - (CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.COVERED_LINE_COUNT) THEN value ELSE 0 END)), \n" +
            "  CASE \n" +
            "    WHEN (SUM(CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT) THEN coverage.value ELSE 0 END) = 0) THEN 0.0 \n" +
            "    ELSE (SUM(CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.MANUAL_COVERED_LINE_COUNT) THEN coverage.value ELSE 0 END) * 100.0 / SUM(CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT) THEN coverage.value ELSE 0 END)) \n" +
            "    END, \n" +
            "  CASE \n" +
            "    WHEN (SUM(CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT) THEN coverage.value ELSE 0 END) = 0) THEN 0.0 \n" +
            "    ELSE (SUM(CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.DIFFBLUE_COVERED_LINE_COUNT) THEN coverage.value ELSE 0 END) * 100.0 / SUM(CASE WHEN coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT THEN coverage.value ELSE 0 END)) \n" +
            "    END, \n" +
            "  CASE \n" +
            "    WHEN (SUM(CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT) THEN coverage.value ELSE 0 END) = 0) THEN 0.0 \n" +
            "    ELSE (SUM(CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.COVERED_LINE_COUNT) THEN coverage.value ELSE 0 END) * 100.0 / SUM(CASE WHEN coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT THEN coverage.value ELSE 0 END)) \n" +
            "    END, \n" +
            "  SUM(CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.DIFFBLUE_TEST_COUNT) THEN coverage.value ELSE 0 END) \n" +
            ")\n" +
            "FROM RunClassCoverage coverage \n" +
            "JOIN RunClass rc ON rc.id = coverage.runClass.id \n" +
            "JOIN RunPackage rp ON rp.id = rc.runPackage.id \n" +
            "JOIN RunModule rmod ON rmod.id = rp.runModule.id \n" +
            "JOIN LatestProjectView lpv ON lpv.id = rmod.run.id \n" +
            "WHERE lpv.projectName = :prefix \n" +
            "OR lpv.projectName LIKE CONCAT(:prefix, '.%') \n" +
            "GROUP BY rc.id")
    List<CoverageDetails> getClassesCoverageDetailsForProjectsLike(@Param("prefix") String name);

    /**
     * Sums the values of each of the eight listed LineCoverageTypes across the latest runs whose
     * project matches the prefix, giving one CoverageDto per type. A type with no matching rows
     * gets no entry at all rather than a zero. Types outside the list, such as the line-count
     * types, are left out.
     */
    @Query("SELECT new com.zalviren.report.web.coverage.projection.CoverageDto(rc.lineCoverageType, sum(rc.value) ) " +
            "FROM RunCoverage rc JOIN LatestProjectView lpv ON (rc.run.id = lpv.id) " +
            "WHERE rc.lineCoverageType IN (" +
            "    com.zalviren.report.web.run.LineCoverageType.MANUAL, " +
            "    com.zalviren.report.web.run.LineCoverageType.DIFFBLUE_UNION_MANUAL, " +
            "    com.zalviren.report.web.run.LineCoverageType.DIFFBLUE, " +
            "    com.zalviren.report.web.run.LineCoverageType.NOT_TESTED, " +
            "    com.zalviren.report.web.run.LineCoverageType.UNTESTABLE, " +
            "    com.zalviren.report.web.run.LineCoverageType.NOT_WORTH_TESTING, " +
            "    com.zalviren.report.web.run.LineCoverageType.EXCLUDED, " +
            "    com.zalviren.report.web.run.LineCoverageType.UNKNOWN) " +
            "AND (lpv.projectName = :prefix " +
            "      OR lpv.projectName LIKE CONCAT(:prefix, '.%')) " +
            "GROUP BY rc.lineCoverageType")
    List<CoverageDto> findCoverageForProjectLike(@Param("prefix") String name);

    /**
     * Does the same per-type sum as findCoverageForProjectLike, but over every project's latest
     * run, with no name filter. It returns one CoverageDto per listed type that has rows.
     */
    @Query("SELECT new com.zalviren.report.web.coverage.projection.CoverageDto(rc.lineCoverageType, Sum(rc.value) )\n" +
            "FROM RunCoverage rc\n" +
            "JOIN LatestProjectView lpv ON (rc.run.id = lpv.id)\n" +
            "WHERE rc.lineCoverageType IN (" +
            "    com.zalviren.report.web.run.LineCoverageType.MANUAL,\n" +
            "    com.zalviren.report.web.run.LineCoverageType.DIFFBLUE_UNION_MANUAL,\n" +
            "    com.zalviren.report.web.run.LineCoverageType.DIFFBLUE,\n" +
            "    com.zalviren.report.web.run.LineCoverageType.NOT_TESTED,\n" +
            "    com.zalviren.report.web.run.LineCoverageType.UNTESTABLE,\n" +
            "    com.zalviren.report.web.run.LineCoverageType.NOT_WORTH_TESTING,\n" +
            "    com.zalviren.report.web.run.LineCoverageType.EXCLUDED,\n" +
            "    com.zalviren.report.web.run.LineCoverageType.UNKNOWN)\n" +
            "GROUP BY rc.lineCoverageType")
    List<CoverageDto> findCoverageForAllProjects();

    /**
     * Counts uncovered lines by summing total minus covered for each method of the matching latest
     * runs. The inner joins need a TOTAL_LINE_COUNT row and a COVERED_LINE_COUNT row for a method,
     * so a method missing either row adds nothing. COALESCE returns 0 instead of null when no
     * method qualifies. For example, methods with (total 12, covered 9) and (total 5, covered 5)
     * give 3.
     */
    @Query("SELECT \n" +
            "COALESCE(SUM(mc_total.value - mc_either.value), 0)\n" +
            "FROM LatestProjectView lpv\n" +
            "JOIN RunModule rmod ON lpv.id = rmod.run.id\n" +
            "JOIN RunPackage rp ON rmod.id = rp.runModule.id\n" +
            "JOIN RunClass rc ON rp.id = rc.runPackage.id\n" +
            "JOIN RunMethod rm ON rc.id = rm.runClass.id\n" +
            "JOIN RunMethodCoverage mc_total\n" +
            "    ON (rm.id = mc_total.runMethod.id\n" +
            "    AND mc_total.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT)\n" +
            "JOIN RunMethodCoverage mc_either\n" +
            "    ON (rm.id = mc_either.runMethod.id\n" +
            "    AND mc_either.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.COVERED_LINE_COUNT)\n" +
            "WHERE lpv.projectName = :prefix\n" +
            "   OR lpv.projectName LIKE CONCAT(:prefix, '.%')")
    Long getCountOfNotCoveredLinesForProjectsLike(@Param("prefix") String name);

    /**
     * Gives a single aggregate row, since there is no GROUP BY. It holds the number of matching
     * latest runs and their summed total lines, covered lines and test counts from the view, plus
     * DIFFBLUE and DIFFBLUE_UNION_MANUAL values added together. Only runs with totalLineCount > 0
     * that have both RunCoverage rows are counted. If nothing matches, count is 0 and COALESCE
     * makes every sum 0, so the result is not null.
     */
    @Query("SELECT new com.zalviren.report.web.coverage.projection.GroupCoverageDetails(" +
            "  count(lpv.id), " +
            "  COALESCE(SUM(lpv.totalLineCount), 0)," +
            "  COALESCE(SUM(lpv.coveredLineCount), 0), " +
            "  (COALESCE(SUM(db_only.value), 0) + COALESCE(SUM(db_and_man.value), 0)), " +
            "  COALESCE(SUM(lpv.diffblueTestCount), 0) " +
            ") " +
            "FROM LatestProjectView lpv " +
            "JOIN RunCoverage db_only ON (db_only.run.id = lpv.id and db_only.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.DIFFBLUE) " +
            "JOIN RunCoverage db_and_man ON (db_and_man.run.id = lpv.id and db_and_man.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.DIFFBLUE_UNION_MANUAL) " +
            "WHERE (lpv.projectName = :prefix OR lpv.projectName LIKE CONCAT(:prefix, '.%')) " +
            "AND lpv.totalLineCount > 0")
    GroupCoverageDetails getGroupCoverageDetailsForProjectsLike(@Param("prefix") String name);

    /**
     * Does the same aggregate as getGroupCoverageDetailsForProjectsLike over all latest runs. Here
     * the totalLineCount > 0 condition sits in the second join's ON clause; because that join is
     * an inner join, runs with zero lines are still dropped.
     */
    @Query("SELECT new com.zalviren.report.web.coverage.projection.GroupCoverageDetails(" +
            "  count(lpv.id), " +
            "  COALESCE(SUM(lpv.totalLineCount), 0)," +
            "  COALESCE(SUM(lpv.coveredLineCount), 0), " +
            "  (COALESCE(SUM(db_only.value), 0) + COALESCE(SUM(db_and_man.value), 0)), " +
            "  COALESCE(SUM(lpv.diffblueTestCount), 0) " +
            ") " +
            "FROM LatestProjectView lpv " +
            "JOIN RunCoverage db_only ON (db_only.run.id = lpv.id and db_only.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.DIFFBLUE) " +
            "JOIN RunCoverage db_and_man ON (db_and_man.run.id = lpv.id and db_and_man.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.DIFFBLUE_UNION_MANUAL) " +
            "AND lpv.totalLineCount > 0")
    GroupCoverageDetails getGroupCoverageDetailsForAllProjects();
}
