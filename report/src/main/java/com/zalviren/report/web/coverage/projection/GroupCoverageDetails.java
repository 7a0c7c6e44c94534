/*
 * Adds a project count to the aggregate line and test figures, whose percentages the superclass
 * derives at construction.
 */
package com.zalviren.report.web.coverage.projection;

public class GroupCoverageDetails extends BaseCoverageDetails {
  private final long projectCount;

  public GroupCoverageDetails(long projectCount, long linesOfCode, long coveredLines,
      long coveredByDiffblueLineCount, long diffblueTestCount) {
    super(linesOfCode, coveredLines, coveredByDiffblueLineCount, diffblueTestCount);
    this.projectCount = projectCount;
  }

  public long getProjectCount() {
    return projectCount;
  }

}
