/*
 * An immutable value object: every field is final and set once in the constructor, and the getters
 * only return those fields.
 */
package com.zalviren.report.web.coverage.projection;

/**
 * The line counts of one method of a run, with the names of its class and package.
 */
public class MethodSummaryDto {
  private final long id;
  private final String name;
  private final String className;
  private final String packageName;
  private final long totalLineCount;
  private final long coveredLineCount;

  /**
   * The two counts are adjacent longs, total before covered, so passing them in the wrong order
   * still compiles but swaps the figures.
   */
  public MethodSummaryDto(long id, String name, String className, String packageName, long totalLineCount,
      long coveredLineCount) {
    this.id = id;
    this.name = name;
    this.className = className;
    this.packageName = packageName;
    this.totalLineCount = totalLineCount;
    this.coveredLineCount = coveredLineCount;
  }

  public long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getClassName() {
    return className;
  }

  public String getPackageName() {
    return packageName;
  }

  public long getTotalLineCount() {
    return totalLineCount;
  }

  public long getCoveredLineCount() {
    return coveredLineCount;
  }
}
