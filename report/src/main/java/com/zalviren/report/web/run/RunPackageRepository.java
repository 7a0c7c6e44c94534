/*
 * Spring Data JPA repository with JPQL reports over one package's stored coverage. The per-method
 * and per-class queries aggregate each child's coverage rows, keyed by LineCoverageType, into
 * projection objects built with constructor expressions. Two queries count lines, and two read the
 * package's own coverage rows for a fixed set of eight types, either for one package id or across
 * a project's runs by package name. The last query loads a module's packages with their classes.
 * Each query stands alone, so they need no particular call order.
 */
package com.zalviren.report.web.run;

import com.zalviren.report.web.coverage.projection.CoverageDetails;
import com.zalviren.report.web.coverage.projection.CoverageDto;
import com.zalviren.report.web.coverage.projection.MethodCoverageDetails;

import java.util.List;

import javax.persistence.QueryHint;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

public interface RunPackageRepository extends JpaRepository<RunPackage, Long> {

    /**
     * Builds one MethodCoverageDetails per method of the package by grouping RunMethodCoverage
     * rows on method and class id. The figures use the same per-type sums and zero-total guard as
     * the class query below, plus a summed test count. The last four columns null out codes. An
     * output code and its description become null when the code is one of the two listed. An
     * outcome code and its description also become null when the outcome equals the method's own
     * output code, so a repeated code is reported once. Methods with no coverage rows never
     * appear, since the query starts from the coverage table.
     */
    @Query(value =
            "SELECT \n" +
                    "new com.zalviren.report.web.coverage.projection.MethodCoverageDetails(\n" +
                    "  rm.id, \n" +
                    "  rc.id, \n" +
                    "  rm.name, \n" +
                    "  SUM(CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT"
                    + ") THEN coverage.value ELSE 0 END), \n" +
                    "  SUM((CASE "
                    + "WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT) "
                    + "THEN value "
                    + "ELSE 0 END) - "
                    + "(CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.COVERED_LINE_COUNT) "
                    + "THEN value "
                    + "ELSE 0 END)), \n" +
                    "  CASE \n" +
                    "    WHEN (SUM(CASE "
                    + "WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT) "
                    + "THEN coverage.value "
                    + "ELSE 0 END) = 0) THEN 0.0 \n" +
                    "    ELSE (SUM(CASE WHEN (coverage.lineCoverageType = "
                    + "com.zalviren.report.web.run.LineCoverageType.MANUAL_COVERED_LINE_COUNT) THEN coverage.value ELSE 0 END) * 100.0 / "
                    + "SUM(CASE WHEN (coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT"
                    + ") THEN coverage.value ELSE 0 END)) \n" +
                    "    END, \n" +
                    "  CASE \n" +
                    "    WHEN (SUM(CASE WHEN (coverage.lineCoverageType = "
                    + "com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT) THEN coverage.value ELSE 0 END) = 0) THEN 0.0 \n" +
                    "    ELSE (SUM(CASE WHEN (coverage.lineCoverageType = "
                    + "com.zalviren.report.web.run.LineCoverageType.DIFFBLUE_COVERED_LINE_COUNT) THEN coverage.value ELSE 0 END) * 100.0 / "
                    + "SUM(CASE WHEN coverage.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT"
                    + " THEN coverage.value ELSE 0 END)) \n" +
                    "    END, \n" +
                    "  CASE \n" +
                    "    WHEN (SUM(CASE WHEN (coverage.lineCoverageType = "
                    + "com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT) THEN coverage.value ELSE 0 END) = 0) THEN 0.0 \n" +
                    "    ELSE (SUM(CASE WHEN (coverage.lineCoverageType = "
                    + "com.zalviren.report.web.run.LineCoverageType.COVERED_LINE_COUNT) THEN coverage.value ELSE 0 END) * 100.0 / "
                    + "SUM(CASE WHEN coverage.lineCoverageType = "
                    + "com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT THEN coverage.value ELSE 0 END)) \n" +
                    "    END, \n" +
                    "  SUM(CASE WHEN (coverage.lineCoverageType = "
                    + "com.zalviren.report.web.run.LineCoverageType.DIFFBLUE_TEST_COUNT) THEN coverage.value ELSE 0 END) \n" +
                    ", \n" +
                    "  (CASE WHEN (rm.outputCode IN ('R000', 'T000')) THEN null ELSE rm.outputCode END), \n" +
                    "  (CASE WHEN (rm.outputCode IN ('R000', 'T000')) THEN null ELSE rm.outputCodeDesc END),\n" +
                    "  (CASE WHEN (rm.outcomeCode IN ('R000', 'T000', rm.outputCode)) THEN null ELSE rm.outcomeCode END), \n" +
                    "  (CASE WHEN (rm.outcomeCode IN ('R000', 'T000', rm.outputCode)) THEN null ELSE rm.outcomeCodeDesc END) \n" +
                    ")\n" +
                    "FROM RunMethodCoverage coverage \n" +
                    "JOIN RunMethod rm ON rm.id = coverage.runMethod.id \n" +
                    "JOIN RunClass rc ON rc.id = rm.runClass.id \n" +
                    "WHERE rc.runPackage.id = :packageId \n" +
                    "GROUP BY rm.id, rc.id")
    List<MethodCoverageDetails> getMethodsCoverageDetailsForPackage(@Param("packageId") Long packageId);

    /**
     * Each CASE keeps one LineCoverageType and turns the others into 0, so one SUM per type gives
     * a class's count from its RunClassCoverage rows. Uncovered lines are summed as total minus
     * covered per row. Each percentage multiplies by 100.0 so the division is decimal, and a zero
     * total yields 0.0 instead of dividing. Example: rows TOTAL_LINE_COUNT 40, COVERED_LINE_COUNT
     * 30 and MANUAL_COVERED_LINE_COUNT 10 give total 40, uncovered 10, manual 25.0 and covered
     * 75.0. The middle percentage uses its own covered type the same way.
     */
    @Query(value =
            "SELECT \n" +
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
                    "FROM  RunClassCoverage coverage \n" +
                    "JOIN  RunClass rc ON rc.id = coverage.runClass.id \n" +
                    "WHERE rc.runPackage.id = :packageId \n" +
                    "GROUP BY rc.id")
    List<CoverageDetails> getClassesCoverageDetailsForPackage(@Param("packageId") Long packageId);

    /**
     * Returns every coverage row of the eight listed types for every package with this name in any
     * run of the named project group. Each row carries the package id and the run's commit date,
     * which tells rows from different runs apart. Line-count types such as TOTAL_LINE_COUNT are
     * not in the list, so they are never returned.
     */
    @Query(value =
            "SELECT " +
                    "new com.zalviren.report.web.coverage.projection.CoverageDto(rcc.lineCoverageType, rcc.value, rp.id, r.commitDate) " +
                    "FROM RunPackage rp " +
                    "JOIN rp.coverages rcc " +
                    "JOIN rp.runModule rm " +
                    "JOIN rm.run r " +
                    "WHERE rp.name = :packageName " +
                        "AND r.projectGroup.fullyQualifiedName = :projectName " +
                        "AND rcc.lineCoverageType IN (" +
                    "    com.zalviren.report.web.run.LineCoverageType.MANUAL," +
                    "    com.zalviren.report.web.run.LineCoverageType.DIFFBLUE_UNION_MANUAL," +
                    "    com.zalviren.report.web.run.LineCoverageType.DIFFBLUE," +
                    "    com.zalviren.report.web.run.LineCoverageType.NOT_TESTED," +
                    "    com.zalviren.report.web.run.LineCoverageType.UNTESTABLE," +
                    "    com.zalviren.report.web.run.LineCoverageType.NOT_WORTH_TESTING," +
                    "    com.zalviren.report.web.run.LineCoverageType.EXCLUDED," +
                    "    com.zalviren.report.web.run.LineCoverageType.UNKNOWN" +
                    ")")
    List<CoverageDto> findCoverageByProjectAndPackage(@Param("projectName") String projectName,
                                                      @Param("packageName") String packageName);

    /**
     * Pairs each method's TOTAL_LINE_COUNT row with its COVERED_LINE_COUNT row through two inner
     * joins, so a method missing either row adds nothing. The differences are summed over the
     * whole package, and COALESCE turns an empty sum into 0. Example: methods with 12/9 and 5/5
     * lines give 3 + 0 = 3.
     */
    @Query(value =
            "SELECT \n" +
                    "COALESCE(SUM(mc_total.value - mc_either.value), 0) \n" +
                    "FROM RunClass rc \n" +
                    "JOIN RunMethod rm ON rc.id = rm.runClass.id \n" +
                    "JOIN RunMethodCoverage mc_total \n" +
                    "    ON (rm.id = mc_total.runMethod.id \n" +
                    "    AND mc_total.lineCoverageType = " +
                    "com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT) \n" +
                    "JOIN RunMethodCoverage mc_either \n" +
                    "    ON (rm.id = mc_either.runMethod.id \n" +
                    "    AND mc_either.lineCoverageType = " +
                    "com.zalviren.report.web.run.LineCoverageType.COVERED_LINE_COUNT)\n" +
                    "WHERE rc.runPackage.id = :packageId ")
    Long getCountOfNotCoveredLinesForPackage(@Param("packageId") Long packageId);

    /**
     * Reads the package's own stored TOTAL_LINE_COUNT row instead of summing its methods or
     * classes. COALESCE turns a stored null value into 0.
     */
    @Query(value =
            "SELECT COALESCE(rpc.value, 0) " +
                    "FROM RunPackage rp " +
                    "JOIN RunPackageCoverage rpc " +
                    "    ON (rp.id = rpc.runPackage.id " +
                    "    AND rpc.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT)" +
                    "WHERE rp.id = :packageId")
    long getCountOfLinesForPackage(@Param("packageId") long packageId);

    /**
     * Applies the same eight-type filter as the project query, but for one package id and without
     * the id or commit date. It therefore yields only this package's rows of those types.
     */
    @Query(value =
            "SELECT " +
                    "new com.zalviren.report.web.coverage.projection.CoverageDto(rcc.lineCoverageType, rcc.value) " +
                    "FROM RunPackage rp " +
                    "JOIN rp.coverages rcc " +
                    "WHERE rp.id = :packageId " +
                    "AND rcc.lineCoverageType IN (" +
                    "    com.zalviren.report.web.run.LineCoverageType.MANUAL," +
                    "    com.zalviren.report.web.run.LineCoverageType.DIFFBLUE_UNION_MANUAL," +
                    "    com.zalviren.report.web.run.LineCoverageType.DIFFBLUE," +
                    "    com.zalviren.report.web.run.LineCoverageType.NOT_TESTED," +
                    "    com.zalviren.report.web.run.LineCoverageType.UNTESTABLE," +
                    "    com.zalviren.report.web.run.LineCoverageType.NOT_WORTH_TESTING," +
                    "    com.zalviren.report.web.run.LineCoverageType.EXCLUDED," +
                    "    com.zalviren.report.web.run.LineCoverageType.UNKNOWN" +
                    ")")
    List<CoverageDto> findCoverageByPackage(@Param("packageId") Long packageId);

    /**
     * The fetch join loads each package's classes in the same query. Being an inner join, it
     * leaves out packages with no classes. The join returns one row per class, so DISTINCT
     * collapses them to one package each. The Hibernate hint keeps DISTINCT out of the generated
     * SQL and applies it to the entities only.
     */
    @Query(value = "SELECT DISTINCT rp FROM RunPackage rp JOIN FETCH rp.classes rc WHERE rp.runModule.id = :moduleId")
    @QueryHints(value = @QueryHint(name = "hibernate.query.passDistinctThrough", value = "false"))
    List<RunPackage> findPackagesWithClassesByRunModuleId(@Param("moduleId") long moduleId);
}
