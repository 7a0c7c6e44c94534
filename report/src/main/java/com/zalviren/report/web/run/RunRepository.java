/*
 * Spring Data JPA repository for Run entities whose JPQL queries either return managed entities or
 * build read-only projections with constructor expressions. Run summaries come from Run columns
 * and its project group. Coverage figures come from per-run, per-class and per-method coverage
 * rows, each keyed by a LineCoverageType and holding one numeric value. The method and class
 * queries pivot those rows with SUM(CASE ...) so that one grouped result carries several types
 * side by side. The only write is the bulk project group update, which flushes before it runs and
 * clears the persistence context afterwards.
 */
package com.zalviren.report.web.run;

import com.zalviren.report.web.coverage.projection.BaseCoverageDetails;
import com.zalviren.report.web.coverage.projection.CoverageDetails;
import com.zalviren.report.web.coverage.projection.CoverageDto;
import com.zalviren.report.web.coverage.projection.MethodCoverageDetails;
import com.zalviren.report.web.coverage.projection.MethodSummaryDto;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface RunRepository extends JpaRepository<Run, Long> {

    /**
     * Bulk JPQL updates bypass the persistence context, so flushing first keeps pending changes
     * from being lost, and clearing afterwards keeps already loaded Run instances from holding the
     * old group id. Every run in the current group moves to the new group, and the returned count
     * is the number of rows the database updated.
     */
    @Modifying(flushAutomatically = true, clearAutomatically = true)
    @Query(value = "update Run r set r.projectGroup.id = :newProjectGroupId where r.projectGroup.id = :currentProjectGroupId")
    int updateProjectGroupId(@Param("currentProjectGroupId") long currentProjectGroupId,
                             @Param("newProjectGroupId") long newProjectGroupId);

    /**
     * Derived query that navigates projectGroup.id, returning the runs that have no project group
     * set.
     */
    List<Run> findByProjectGroupIdIsNull();

    /**
     * Evaluates to true only when the Run table has no rows at all.
     */
    @Query("select count(r.id) = 0 from Run r")
    boolean hasNoRuns();

    /**
     * The projectGroup path is an implicit inner join, so a run without a project group gives an
     * empty Optional, the same as an unknown id.
     */
    @Query("select new com.zalviren.report.web.run.RunSummary(r.id, r.name, r.projectGroup.fullyQualifiedName, r.createdDate, r.commitDate, r.dcoverFileIncluded) FROM Run r WHERE r.id = :runId")
    Optional<RunSummary> findSummaryById(@Param("runId") long runId);

    /**
     * Needs an exact match on both run name and project name, and returns a list because the query
     * does not require that pair to be unique.
     */
    @Query("select new com.zalviren.report.web.run.RunSummary(r.id, r.name, r.projectGroup.fullyQualifiedName, r.createdDate, r.commitDate, r.dcoverFileIncluded) FROM Run r WHERE r.name = :runName AND r.projectGroup.fullyQualifiedName = :projectName")
    List<RunSummary> findSummaryByProjectAndName(@Param("projectName") String projectName, @Param("runName") String runName);

    /**
     * Spring Data expands like %:projectName into a leading wildcard, so this is a suffix match:
     * "core" matches both "a.b.core" and "core".
     */
    @Query("select new com.zalviren.report.web.run.RunSummary(r.id, r.name, r.projectGroup.fullyQualifiedName, r.createdDate, r.commitDate, r.dcoverFileIncluded) FROM Run r WHERE r.name = :runName AND r.projectGroup.fullyQualifiedName like %:projectName")
    List<RunSummary> findSummaryByNameAndProjectEndsWith(@Param("projectName") String projectName, @Param("runName") String runName);

    /**
     * Sorts newest commit first, and runs that share a commit date are ordered by newest creation
     * date.
     */
    @Query("select new com.zalviren.report.web.run.RunSummary(r.id, r.name, r.projectGroup.fullyQualifiedName, r.createdDate, r.commitDate, r.dcoverFileIncluded) " +
        "FROM Run r WHERE r.projectGroup.fullyQualifiedName = :projectName ORDER BY r.commitDate DESC, r.createdDate DESC")
    List<RunSummary> findSummaryByProjectOrderByCommitDateDescCreatedDateDesc(@Param("projectName") String projectName);

    /**
     * JOIN FETCH loads runModules in the same query. Because it is an inner join, a run that has
     * no modules gives an empty Optional.
     */
    @Query("SELECT r FROM Run r JOIN FETCH r.runModules rm WHERE r.id = :runId")
    Optional<Run> findRunWithModuleById(@Param("runId") long runId);

    /**
     * Returns one row per run and coverage type across every run of the project, limited to the
     * eight listed types, so count types such as TOTAL_LINE_COUNT are left out. Each row carries
     * the run id and commit date so the caller can group the rows by run.
     */
    @Query(value = "SELECT new com.zalviren.report.web.coverage.projection.CoverageDto(rcc.lineCoverageType, rcc.value, r.id, r.commitDate) " +
        "FROM Run r " +
        "JOIN r.coverages rcc " +
        "WHERE r.projectGroup.fullyQualifiedName = :projectName " +
        "AND rcc.lineCoverageType IN (" +
        "    com.zalviren.report.web.run.LineCoverageType.MANUAL," +
        "    com.zalviren.report.web.run.LineCoverageType.DIFFBLUE_UNION_MANUAL," +
        "    com.zalviren.report.web.run.LineCoverageType.DIFFBLUE," +
        "    com.zalviren.report.web.run.LineCoverageType.NOT_TESTED," +
        "    com.zalviren.report.web.run.LineCoverageType.UNTESTABLE," +
        "    com.zalviren.report.web.run.LineCoverageType.NOT_WORTH_TESTING," +
        "    com.zalviren.report.web.run.LineCoverageType.EXCLUDED," +
        "    com.zalviren.report.web.run.LineCoverageType.UNKNOWN)")
    List<CoverageDto> findCoverageByProject(@Param("projectName") String projectName);

    /**
     * Uses the same type filter as findCoverageByProject but for a single run, through the
     * two-argument CoverageDto constructor that has no run id or date.
     */
    @Query(value = "SELECT new com.zalviren.report.web.coverage.projection.CoverageDto(rcc.lineCoverageType, rcc.value) " +
        "FROM Run r " +
        "JOIN r.coverages rcc " +
        "WHERE r.id = :runId " +
        "AND rcc.lineCoverageType IN (" +
        "    com.zalviren.report.web.run.LineCoverageType.MANUAL," +
        "    com.zalviren.report.web.run.LineCoverageType.DIFFBLUE_UNION_MANUAL," +
        "    com.zalviren.report.web.run.LineCoverageType.DIFFBLUE," +
        "    com.zalviren.report.web.run.LineCoverageType.NOT_TESTED," +
        "    com.zalviren.report.web.run.LineCoverageType.UNTESTABLE," +
        "    com.zalviren.report.web.run.LineCoverageType.NOT_WORTH_TESTING," +
        "    com.zalviren.report.web.run.LineCoverageType.EXCLUDED," +
        "    com.zalviren.report.web.run.LineCoverageType.UNKNOWN)")
    List<CoverageDto> findCoverageByRun(@Param("runId") Long runId);

    /**
     * Each CASE keeps the value of one coverage type and turns every other row into 0, so the SUM
     * within a method group yields that type's value. For example, rows TOTAL_LINE_COUNT=10,
     * COVERED_LINE_COUNT=7 and DIFFBLUE_TEST_COUNT=2 give total 10 and covered 7. HAVING drops
     * methods whose total is 0 or that have no TOTAL_LINE_COUNT row.
     */
    @Query(value = "SELECT \n" +
        "new com.zalviren.report.web.coverage.projection.MethodSummaryDto(\n" +
        "  rm.id,\n" +
        "  rm.name,\n" +
        "  rc.name,\n" +
        "  rp.name,\n" +
        "  SUM(CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT)" +
        "           THEN coverage.value ELSE 0 END),\n" +
        "  SUM(CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.COVERED_LINE_COUNT)" +
        "            THEN coverage.value ELSE 0 END)\n" +
        ")\n" +
        "FROM RunMethodCoverage coverage\n" +
        "JOIN RunMethod rm ON rm.id = coverage.runMethod.id\n" +
        "JOIN RunClass rc ON rc.id = rm.runClass.id\n" +
        "JOIN RunPackage rp ON rp.id = rc.runPackage.id\n" +
        "JOIN RunModule rmod ON rmod.id = rp.runModule.id \n" +
        "WHERE rmod.run.id = :runId\n" +
        "GROUP BY rm.id, rc.id, rp.id, rmod.id\n" +
        "HAVING SUM(CASE WHEN coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT" +
        "                 THEN coverage.value ELSE 0 END) > 0")
    List<MethodSummaryDto> getMethodsSummaryForRun(@Param("runId") Long runId);

    /**
     * Pivots each method's coverage rows into total lines, uncovered lines (total minus covered),
     * and manual, Diffblue and overall percentages. A zero total returns 0.0 instead of dividing
     * by zero. For example, total 20 and MANUAL_COVERED_LINE_COUNT 5 give 25.0. There is no HAVING
     * clause here, so zero-line methods are kept. Output codes R000 and T000 are turned into null.
     * An outcome code equal to the output code is also nulled, so the same code is not reported
     * twice.
     */
    @Query(value = "SELECT \n" +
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
        "FROM RunMethodCoverage coverage \n" +
        "JOIN RunMethod rm ON rm.id = coverage.runMethod.id \n" +
        "JOIN RunClass rc ON rc.id = rm.runClass.id \n" +
        "JOIN RunPackage rp ON rp.id = rc.runPackage.id \n" +
        "JOIN RunModule rmod ON rmod.id = rp.runModule.id \n" +
        "WHERE rmod.run.id = :runId \n" +
        "GROUP BY rm.id, rc.id")
    List<MethodCoverageDetails> getMethodsCoverageDetailsForRun(@Param("runId") Long runId);

    /**
     * Applies the same pivot and zero-total guard as the method details, but to class-level
     * coverage rows grouped per class. The class figures are therefore read from RunClassCoverage,
     * not summed from method rows, and there are no output or outcome code columns.
     */
    @Query(value = "SELECT \n" +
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
        "WHERE rmod.run.id = :runId \n" +
        "GROUP BY rc.id")
    List<CoverageDetails> getClassesCoverageDetailsForRun(@Param("runId") Long runId);

    /**
     * Inner-joins each method's TOTAL_LINE_COUNT row and COVERED_LINE_COUNT row, then sums total
     * minus covered over the whole run. A method that lacks either row adds nothing. For example,
     * methods with (10, 7) and (4, 4) give 3. COALESCE returns 0 when no method matches.
     */
    @Query("SELECT \n" +
        "COALESCE(SUM(mc_total.value - mc_either.value), 0)\n" +
        "FROM RunModule rmod\n" +
        "JOIN RunPackage rp ON rmod.id = rp.runModule.id\n" +
        "JOIN RunClass rc ON rp.id = rc.runPackage.id\n" +
        "JOIN RunMethod rm ON rc.id = rm.runClass.id\n" +
        "JOIN RunMethodCoverage mc_total\n" +
        "    ON (rm.id = mc_total.runMethod.id\n" +
        "    AND mc_total.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT)\n" +
        "JOIN RunMethodCoverage mc_either\n" +
        "    ON (rm.id = mc_either.runMethod.id\n" +
        "    AND mc_either.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.COVERED_LINE_COUNT)\n" +
        "WHERE rmod.run.id = :runId"
    )
    long getCountOfNotCoveredLinesForRun(@Param("runId") Long runId);

    /**
     * Total lines, covered lines and test count are read directly from Run columns. The third
     * argument adds the run's DIFFBLUE and DIFFBLUE_UNION_MANUAL coverage values, so 30 and 12
     * give 42. Both joins are inner joins, so if either row is missing there is no result and this
     * non-Optional method returns null.
     */
    @Query("SELECT new com.zalviren.report.web.coverage.projection.BaseCoverageDetails(" +
        "  r.totalLineCount,  r.coveredLineCount,   (db_only.value + db_and_man.value),   r.diffblueTestCount " +
        ") FROM Run r " +
        "JOIN RunCoverage db_only ON (db_only.run.id = r.id and db_only.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.DIFFBLUE) " +
        "JOIN RunCoverage db_and_man ON (db_and_man.run.id = r.id and db_and_man.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.DIFFBLUE_UNION_MANUAL) " +
        "WHERE r.id = :runId")
    BaseCoverageDetails getCoverageDetailsForRun(@Param("runId") long runId);

}
