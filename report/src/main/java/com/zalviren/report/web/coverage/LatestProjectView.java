/*
 * JPA entity that maps one row of the project_latest_view table, the latest run of one project.
 * LatestProjectRepository joins it to runs through its id and filters and sums on its project name
 * and line counts. Every column is marked updatable = false. Getters, plus equals and hashCode
 * over all fields, make it a read-only value holder.
 */
package com.zalviren.report.web.coverage;

import java.time.Instant;
import java.util.Objects;
import java.util.StringJoiner;

import javax.annotation.concurrent.Immutable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "project_latest_view")
@Immutable
public class LatestProjectView {
    /**
     * Holds the run_id column. The coverage queries match it against run ids, as in lpv.id =
     * rmod.run.id and rc.run.id = lpv.id.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "run_id", updatable = false, nullable = false)
    private long id;

    // Run.java name
    @Column(name = "name", updatable = false)
    private String runName;

    /**
     * Holds the dot-separated project name that the prefix queries test with "= :prefix" or "LIKE
     * :prefix.%".
     */
    @Column(name = "project", updatable = false)
    private String projectName;

    /**
     * Comes straight from the view's risk_index column. None of the queries shown reads it.
     */
    @Column(name = "risk_index", updatable = false)
    private int riskIndex;

    /**
     * Summed into the test-count field of GroupCoverageDetails.
     */
    @Column(name = "diffblue_test_count", updatable = false)
    private int diffblueTestCount;

    /**
     * The group queries keep only rows where this is above zero, then sum it as total lines.
     */
    @Column(name = "total_line_count", updatable = false)
    private long totalLineCount;

    /**
     * Summed as covered lines in the group queries. It is read as stored, not worked out from
     * RunCoverage rows.
     */
    @Column(name = "covered_line_count", updatable = false)
    private long coveredLineCount;

    /**
     * Uses a boxed Boolean, so a null column stays null rather than turning into false.
     */
    @Column(name = "dcover_file_included", updatable = false)
    private Boolean dcoverFileIncluded;

    @Column(name = "commit_date", updatable = false)
    private Instant commitDate;

    @Column(name="last_modified_date", updatable = false)
    private Instant lastModifiedDate;

    /**
     * JPA needs this no-argument constructor to create instances when it loads rows.
     */
    public LatestProjectView() {
    }

    /**
     * Sets every field in declaration order. It is for building instances directly, outside JPA
     * loading.
     */
    public LatestProjectView(long id, String runName, String projectName, int riskIndex, int diffblueTestCount, long totalLineCount, long coveredLineCount, Boolean dcoverFileIncluded, Instant commitDate, Instant lastModifiedDate) {
        this.id = id;
        this.runName = runName;
        this.projectName = projectName;
        this.riskIndex = riskIndex;
        this.diffblueTestCount = diffblueTestCount;
        this.totalLineCount = totalLineCount;
        this.coveredLineCount = coveredLineCount;
        this.dcoverFileIncluded = dcoverFileIncluded;
        this.commitDate = commitDate;
        this.lastModifiedDate = lastModifiedDate;
    }

    public long getId() {
        return id;
    }

    public String getRunName() {
        return runName;
    }

    public String getProjectName() {
        return projectName;
    }

    public int getRiskIndex() {
        return riskIndex;
    }

    public int getDiffblueTestCount() {
        return diffblueTestCount;
    }

    public long getTotalLineCount() {
        return totalLineCount;
    }

    public long getCoveredLineCount() {
        return coveredLineCount;
    }

    public Boolean getDcoverFileIncluded() {
        return dcoverFileIncluded;
    }

    public Instant getCommitDate() {
        return commitDate;
    }

    public Instant getLastModifiedDate() {
        return lastModifiedDate;
    }

    /**
     * Two views are equal only when all ten fields match, not only the id, so a reloaded row with
     * changed counts is a different value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LatestProjectView that = (LatestProjectView) o;
        return id == that.id &&
                riskIndex == that.riskIndex &&
                diffblueTestCount == that.diffblueTestCount &&
                totalLineCount == that.totalLineCount &&
                coveredLineCount == that.coveredLineCount &&
                Objects.equals(runName, that.runName) &&
                Objects.equals(projectName, that.projectName) &&
                Objects.equals(dcoverFileIncluded, that.dcoverFileIncluded) &&
                Objects.equals(commitDate, that.commitDate) &&
                Objects.equals(lastModifiedDate, that.lastModifiedDate);
    }

    /**
     * Hashes the same ten fields that equals compares, so equal views give equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, runName, projectName, riskIndex, diffblueTestCount, totalLineCount, coveredLineCount, dcoverFileIncluded, commitDate, lastModifiedDate);
    }

    /**
     * Gives a form like LatestProjectView[id=7, runName='r', projectName='a.b', ...]. String
     * fields are quoted and null ones print as 'null'.
     */
    @Override
    public String toString() {
        return new StringJoiner(", ", LatestProjectView.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("runName='" + runName + "'")
                .add("projectName='" + projectName + "'")
                .add("riskIndex=" + riskIndex)
                .add("diffblueTestCount=" + diffblueTestCount)
                .add("totalLineCount=" + totalLineCount)
                .add("coveredLineCount=" + coveredLineCount)
                .add("dcoverFileIncluded=" + dcoverFileIncluded)
                .add("commitDate=" + commitDate)
                .add("lastModifiedDate=" + lastModifiedDate)
                .toString();
    }
}
