/*
 * Queries coverage figures for one recorded class and its methods, mostly in JPQL, and turns rows
 * of per-type coverage values into summary projections. Each coverage row holds one
 * LineCoverageType and a value. The aggregate queries pivot those rows with one SUM(CASE ...) per
 * type and return 0.0 for every percentage when the total is zero. Other queries return raw rows
 * for a fixed set of category types, either for one class id or across runs matched by project,
 * package and class name. One native query lists, for each project, package and class name, the
 * row from the highest run id.
 */
package com.zalviren.report.web.run;

import com.zalviren.report.web.coverage.projection.CoverageDetails;
import com.zalviren.report.web.coverage.projection.CoverageDto;
import com.zalviren.report.web.coverage.projection.MethodCoverageDetails;

import java.util.List;
import java.util.Optional;

import javax.persistence.Tuple;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Spring Data derives the CRUD methods for RunClass with Long ids. Every query below takes a class
 * id except the name lookup and the native listing.
 */
public interface RunClassRepository extends JpaRepository<RunClass, Long> {

    /**
     * Returns one row per method of the class that has at least one coverage row, because the
     * query starts from RunMethodCoverage and inner-joins the method. Columns are total lines,
     * total minus covered, then the manual, DIFFBLUE_COVERED_LINE_COUNT and covered counts as
     * percentages of total, then the test count; each percentage is 0.0 when total sums to zero.
     * Example: total 20, covered 15 and manual covered 10 give missed 5, manual 50.0 and covered
     * 75.0. Codes R000 and T000 become null, and the outcome code is also nulled when it equals
     * the output code.
     */
    @Query(
            "SELECT \n" +
            "new com.zalviren.report.web.coverage.projection.MethodCoverageDetails(\n" +
            "rm.id, \n" +
            "rm.runClass.id, \n" +
            "rm.name, \n" +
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
            "(CASE WHEN (rm.outputCode IN ('R000', 'T000')) THEN NULL ELSE rm.outputCode END), \n" +
            "(CASE WHEN (rm.outputCode IN ('R000', 'T000')) THEN NULL ELSE rm.outputCodeDesc END), \n" +
            "(CASE WHEN (rm.outcomeCode IN ('R000', 'T000', rm.outputCode)) THEN NULL ELSE rm.outcomeCode END), \n" +
            "(CASE WHEN (rm.outcomeCode IN ('R000', 'T000', rm.outputCode)) THEN NULL ELSE rm.outcomeCodeDesc END))\n" +
            "FROM  RunMethodCoverage coverage\n" +
            "JOIN  RunMethod rm ON rm.id = coverage.runMethod.id\n" +
            "WHERE rm.runClass.id = :classId\n" +
            "GROUP BY rm.id")
    List<MethodCoverageDetails> getMethodsCoverageDetailsForClass(@Param("classId") Long classId);

    /**
     * Uses the same pivot as the method query, but over RunClassCoverage rows for the single class
     * and without the code columns, so the arguments follow the shorter CoverageDetails
     * constructor in order. Grouping by the one class id yields at most one row. A class with no
     * coverage rows yields none, which surfaces as an empty Optional.
     */
    @Query(
            "SELECT \n" +
            "new com.zalviren.report.web.coverage.projection.CoverageDetails(\n" +
            "rc.id, \n" +
            "rc.fullyQualifiedName, \n" +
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
            "FROM  RunClassCoverage coverage\n" +
            "JOIN  RunClass rc ON rc.id = coverage.runClass.id\n" +
            "WHERE rc.id = :classId\n" +
            "GROUP BY rc.id")
    Optional<CoverageDetails> getClassesCoverageDetailsForClass(@Param("classId") Long classId);

    /**
     * Sums total minus covered over the class's methods by joining each method once to its
     * TOTAL_LINE_COUNT row and once to its COVERED_LINE_COUNT row, so a method lacking either row
     * drops out of the sum. COALESCE turns the NULL of an empty sum into 0. Example: a method with
     * total 10 and covered 7 plus a method with total 4 and covered 4 give 3 + 0 = 3.
     */
    @Query(
            "SELECT \n" +
            "COALESCE(SUM(mc_total.value - mc_either.value), 0)\n" +
            "FROM RunMethod rm\n" +
            "JOIN RunMethodCoverage mc_total\n" +
            "    ON (rm.id = mc_total.runMethod.id\n" +
            "    AND mc_total.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT)\n" +
            "JOIN RunMethodCoverage mc_either\n" +
            "    ON (rm.id = mc_either.runMethod.id\n" +
            "    AND mc_either.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.COVERED_LINE_COUNT)\n" +
            "WHERE rm.runClass.id = :classId")
    Long getCountOfNotCoveredLinesForClass(@Param("classId") Long classId);

    /**
     * Reads the class-level TOTAL_LINE_COUNT value through an inner join. COALESCE only turns a
     * null stored value into 0; it does not supply a row when the class has no such coverage row.
     */
    @Query("SELECT COALESCE(rcc.value, 0) FROM RunClass rc " +
            "JOIN RunClassCoverage rcc " +
            "   ON (rc.id = rcc.runClass.id " +
            "   AND rcc.lineCoverageType = com.zalviren.report.web.run.LineCoverageType.TOTAL_LINE_COUNT)" +
            "WHERE rc.id = :classId")
    long getCountOfLinesForClass(@Param("classId") long classId);

    /**
     * Finds every run's copy of a class by matching the simple class name and package name within
     * the project group's fully qualified name, walking from class to package to module to run.
     * Each CoverageDto carries one coverage row plus the class id and the run's commit date. Only
     * the eight listed category types are returned; count types such as TOTAL_LINE_COUNT are left
     * out.
     */
    @Query(
            "SELECT new com.zalviren.report.web.coverage.projection.CoverageDto(rcc.lineCoverageType, rcc.value, rc.id, r.commitDate) FROM RunClass rc " +
            "JOIN rc.coverages rcc " +
            "JOIN rc.runPackage rp " +
            "JOIN rp.runModule rm " +
            "JOIN rm.run r " +
            "WHERE rc.name = :className AND rp.name = :packageName AND r.projectGroup.fullyQualifiedName = :projectName " +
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
    List<CoverageDto> findCoverageByProjectAndPackageAndClass(@Param("projectName") String projectName, @Param("packageName") String packageName, @Param("className") String className);

    /**
     * Applies the same category filter as the name lookup, but for one class id and with the
     * two-argument CoverageDto constructor, so no class id or commit date is attached.
     */
    @Query(
            "SELECT new com.zalviren.report.web.coverage.projection.CoverageDto(rcc.lineCoverageType, rcc.value) FROM RunClass rc " +
            "JOIN rc.coverages rcc " +
            "WHERE rc.id = :classId " +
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
    List<CoverageDto> findCoverageClass(@Param("classId") Long classId);

    /**
     * This is a native PostgreSQL query: DISTINCT ON keeps the first row for each project, package
     * name and class name. Because the ORDER BY sorts run.id descending within that triple, the
     * kept row comes from the highest run id. PostgreSQL requires the ORDER BY to begin with the
     * DISTINCT ON expressions, so those three sort keys must stay first. Each Tuple exposes its
     * values under the aliases project, run_id, run_name, package_id, package_name, class_id and
     * class_name.
     */
    @Query(value = "select distinct on (project, package_name, class_name) " +
            "  pg.fully_qualified_name as project, " +
            "  run.id as run_id, " +
            "  run.name as run_name, " +
            "  run_package.id as package_id, " +
            "  run_package.name as package_name, " +
            "  run_class.id as class_id, " +
            "  run_class.name as class_name " +
            "from " +
            "  run_class " +
            "  inner join run_package on run_package_id = run_package.id " +
            "  inner join run_module on run_module_id = run_module.id " +
            "  inner join run on run_id = run.id " +
            "  inner join project_group pg on (pg.id = run.project_group_id) " +
            "order by pg.fully_qualified_name, package_name, class_name, run.id desc", nativeQuery = true)
    List<Tuple> getAllRunPackageClass();
}
