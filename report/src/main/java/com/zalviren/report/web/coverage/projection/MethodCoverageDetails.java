/*
 * Extends the per-item coverage figures with the id of the owning class and four optional text
 * fields: testability and outcome codes, each with a description. The percentages arrive as
 * doubles, so the superclass constructor rounds them to two places.
 */
package com.zalviren.report.web.coverage.projection;

import java.util.Objects;
import java.util.StringJoiner;

import javax.annotation.Nullable;

public class MethodCoverageDetails extends CoverageDetails {
  private final long classId;
  /**
   * All four code and description fields may be null; toString then prints null inside quotes.
   */
  @Nullable
  private final String testabilityCode;
  @Nullable
  private final String testabilityCodeDesc;
  @Nullable
  private final String outcomeCode;
  @Nullable
  private final String outcomeCodeDesc;

  public MethodCoverageDetails(long id, long classId, String name, long linesOfCode,
      long notCoveredLines, double manualCoverage, double diffblueCoverage, double totalCoverage,
      long diffblueTestCount, @Nullable String testabilityCode,
      @Nullable String testabilityCodeDesc, @Nullable String outcomeCode,
      @Nullable String outcomeCodeDesc) {
    super(id, name, linesOfCode, notCoveredLines, manualCoverage, diffblueCoverage, totalCoverage,
        diffblueTestCount);
    this.classId = classId;
    this.testabilityCode = testabilityCode;
    this.testabilityCodeDesc = testabilityCodeDesc;
    this.outcomeCode = outcomeCode;
    this.outcomeCodeDesc = outcomeCodeDesc;
  }

  @Nullable
  public String getTestabilityCode() {
    return testabilityCode;
  }

  @Nullable
  public String getTestabilityCodeDesc() {
    return testabilityCodeDesc;
  }

  @Nullable
  public String getOutcomeCode() {
    return outcomeCode;
  }

  @Nullable
  public String getOutcomeCodeDesc() {
    return outcomeCodeDesc;
  }

  public long getClassId() {
    return classId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof MethodCoverageDetails)) {
      return false;
    }
    // The inherited check compares exact runtime classes, so two instances can only be equal if
    // their classes match. After that, the fields below are compared with null-safe
    // Objects.equals.
    if (!super.equals(o)) {
      return false;
    }
    MethodCoverageDetails that = (MethodCoverageDetails) o;
    return classId == that.classId && Objects.equals(testabilityCode, that.testabilityCode)
        && Objects.equals(testabilityCodeDesc, that.testabilityCodeDesc)
        && Objects.equals(outcomeCode, that.outcomeCode)
        && Objects.equals(outcomeCodeDesc, that.outcomeCodeDesc);
  }

  @Override
  public int hashCode() {
    // Hashes only part of what equals compares and leaves out both descriptions. Equal objects
    // still hash alike, while objects that differ only in a description collide.
    return Objects.hash(super.hashCode(), classId, testabilityCode, outcomeCode);
  }

  @Override
  public String toString() {
    // Reads the inherited values through getters because the superclass fields are private.
    return new StringJoiner(", ", MethodCoverageDetails.class.getSimpleName() + "[", "]")
        .add("id=" + getId())
        .add("name='" + getName() + "'")
        .add("linesOfCode=" + getLinesOfCode())
        .add("notCoveredLines=" + getNotCoveredLines())
        .add("manualCoverage=" + getManualCoverage())
        .add("diffblueCoverage=" + getDiffblueCoverage())
        .add("totalCoverage=" + getTotalCoverage())
        .add("diffblueTestCount=" + getDiffblueTestCount())
        .add("classId=" + classId)
        .add("testabilityCode=\"" + testabilityCode + "\"")
        .add("testabilityCodeDesc=\"" + testabilityCodeDesc + "\"")
        .add("outcomeCode=\"" + outcomeCode + "\"")
        .add("outcomeCodeDesc=\"" + outcomeCodeDesc + "\"")
        .toString();
  }
}
