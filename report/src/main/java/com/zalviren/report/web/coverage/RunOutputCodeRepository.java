/*
 * Counts non-null output codes plus non-null outcome codes in run_output_code_view at four scopes:
 * a project prefix, a run, a package or a class. The prefix query limits runs to those in
 * LatestProjectView.
 */
package com.zalviren.report.web.coverage;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

@SuppressWarnings("JpaQlInspection")
public interface RunOutputCodeRepository extends JpaRepository<RunOutputCodeView, Long> {

    /**
     * COUNT skips nulls, so each row adds one per non-null code. Rows (A, null) and (B, C) give 2
     * + 1 = 3. The subquery keeps only the latest run ids whose project equals the prefix or
     * starts with the prefix plus a dot.
     */
    @Query("SELECT COUNT(rocv.outputCode) + COUNT(rocv.outcomeCode)\n" +
            "FROM   RunOutputCodeView rocv\n" +
            "WHERE  rocv.runId IN (SELECT lpv.id\n" +
            "                      FROM   LatestProjectView lpv\n" +
            "                      WHERE  lpv.projectName = :prefix\n" +
            "                          OR lpv.projectName LIKE CONCAT(:prefix, '.%'))")
    Long getCountOfCodesForProjectsLike(@Param("prefix") String name);

    /**
     * Counts codes on the rows of one run. There is no latest-run filter here.
     */
    @Query("SELECT COUNT(rocv.outputCode) + COUNT(rocv.outcomeCode)\n" +
            "FROM   RunOutputCodeView rocv\n"+
            "WHERE  rocv.runId = :runId")
    Long getCountOfCodesForRunId(@Param("runId") Long runId);

    /**
     * Counts codes on the rows with this package id.
     */
    @Query("SELECT COUNT(rocv.outputCode) + COUNT(rocv.outcomeCode)\n" +
            "FROM   RunOutputCodeView rocv\n"+
            "WHERE  rocv.packageId = :packageId")
    Long getCountOfCodesForPackageId(@Param("packageId") Long packageId);

    /**
     * Counts codes on the rows with this class id.
     */
    @Query("SELECT COUNT(rocv.outputCode) + COUNT(rocv.outcomeCode)\n" +
            "FROM   RunOutputCodeView rocv\n"+
            "WHERE  rocv.classId = :classId")
    Long getCountOfCodesForClassId(@Param("classId") Long classId);
}
