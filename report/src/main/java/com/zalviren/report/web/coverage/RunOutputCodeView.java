/*
 * Read-only JPA mapping of run_output_code_view. Each row carries run, module, package, class and
 * method names and ids, the output and outcome codes with their descriptions, and line counts.
 * RunOutputCodeRepository's count queries read its id and code fields.
 */
package com.zalviren.report.web.coverage;

import javax.annotation.concurrent.Immutable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The fields have no accessors, so the mapping is used through JPQL, such as the count queries in
 * RunOutputCodeRepository.
 */
@Entity
@Table(name = "run_output_code_view")
@Immutable
public class RunOutputCodeView {

    /**
     * runId is mapped as the identifier. The repository's generic type is keyed on it as a Long.
     */
    @Id
    @Column(name = "runid", updatable = false, nullable = false)
    private long runId;

    /**
     * Column names such as "Run" and "Line Count" must match the view's column names as written,
     * spaces and case included.
     */
    @Column(name = "Run", updatable = false)
    private String runName;

    @Column(name = "project", updatable = false)
    private String projectName;

    @Column(name = "moduleid", updatable = false)
    private long moduleId;

    @Column(name = "Module", updatable = false)
    private String moduleName;

    @Column(name = "packageid", updatable = false)
    private long packageId;

    @Column(name = "Package", updatable = false)
    private String packageName;

    @Column(name = "classid", updatable = false)
    private long classId;

    @Column(name = "Class", updatable = false)
    private String className;

    @Column(name = "Method", updatable = false)
    private String methodName;

    /**
     * May be null. The count queries add one only for a non-null value here.
     */
    @Column(name = "output_code", updatable = false)
    private String outputCode;

    @Column(name = "output_code_description", updatable = false)
    private String outputCodeDescription;

    /**
     * May be null. It is counted apart from outputCode, so a row with both codes counts twice.
     */
    @Column(name = "outcome_code", updatable = false)
    private String outcomeCode;

    @Column(name = "outcome_code_description", updatable = false)
    private String outcomeCodeDescription;

    /**
     * Taken as stored from the view. The uncovered-line endpoints get their counts from other
     * repositories instead.
     */
    @Column(name = "lines_not_covered", updatable = false)
    private long linesNotCovered;

    @Column(name = "Line Count", updatable = false)
    private long totalLines;

    /**
     * These three columns split covered lines into manual-only, Diffblue-only and both. The
     * mapping keeps each column's value as stored.
     */
    @Column(name = "Lines covered by only manual tests", updatable = false)
    private long linesManualOnly;

    @Column(name = "Lines covered by only Diffblue tests", updatable = false)
    private long linesDiffblueOnly;

    @Column(name = "Lines covered by both Diffblue and manual tests", updatable = false)
    private long linesBoth;
}
