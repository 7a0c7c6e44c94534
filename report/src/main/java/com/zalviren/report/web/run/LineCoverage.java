package com.zalviren.report.web.run;

import javax.persistence.MappedSuperclass;

/**
 * One figure, of one {@link LineCoverageType}, of a run entity: the fields shared by the coverage tables.
 */
@MappedSuperclass
public abstract class LineCoverage {

  private LineCoverageType lineCoverageType;

  private long value;

  /**
   * This constructor is for JPA and leaves the type null and the value 0 until the row is loaded.
   */
  protected LineCoverage() {
  }

  protected LineCoverage(LineCoverageType lineCoverageType, long value) {
    this.lineCoverageType = lineCoverageType;
    this.value = value;
  }

  public LineCoverageType getLineCoverageType() {
    return lineCoverageType;
  }

  public long getValue() {
    return value;
  }
}
