/*
 * Lists the coverage categories and count metrics stored for a run or class, each with a fixed
 * numeric id and a display label. LineCoverageTypeConverter stores the id, not the ordinal.
 * Constants can therefore be reordered safely, but changing an id breaks the mapping of rows
 * already saved.
 */
package com.zalviren.report.web.run;

/**
 * Type of {@link RunCoverage} on a line.
 */
public enum LineCoverageType {
  MANUAL(1, "By manual tests only"),
  DIFFBLUE_UNION_MANUAL(2, "By Diffblue and manual tests"),
  DIFFBLUE(3, "By Diffblue tests only"),
  NOT_TESTED(4, "Not tested"),
  UNTESTABLE(5, "Untestable"),
  NOT_WORTH_TESTING(6, "Trivial"),
  TOTAL_LINE_COUNT(7, "Total number of lines"),
  MANUAL_COVERED_LINE_COUNT(8, "Number of lines tested by manual tests"),
  DIFFBLUE_COVERED_LINE_COUNT(9, "Number of lines tested by Diffblue tests"),
  COVERED_LINE_COUNT(10, "Number of lines tested by either manual or Diffblue tests"),
  DIFFBLUE_TEST_COUNT(11, "Number of test created by Diffblue"),
  OUTPUT_CODE_COUNT(12, "Number of output codes determined by Dcover"),
  EXCLUDED(13, "Excluded"),
  UNKNOWN(14, "Unknown");

  /**
   * Ids are unique, running 1 to 14. A new constant needs an unused id, or the converter returns
   * whichever constant appears first.
   */
  private final long id;
  private final String description;

  LineCoverageType(long id, String description) {
    this.id = id;
    this.description = description;
  }

  public long id() {
    return id;
  }

  public String description() {
    return description;
  }
}
