/*
 * Extends the per-item coverage figures with a list of method-level details and a countOutputCodes
 * value. It can be built from raw values or by copying every field of an existing CoverageDetails.
 * Equality, hashing and the string form cover the inherited fields plus these two.
 */
package com.zalviren.report.web.coverage.projection;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

public class ClassCoverageDetails extends CoverageDetails {
  private final long countOutputCodes;
  private final List<MethodCoverageDetails> methods;

  public ClassCoverageDetails(long id, String name, long linesOfCode, long notCoveredLines,
      BigDecimal manualCoverage, BigDecimal diffblueCoverage, BigDecimal totalCoverage,
      long diffblueTestCount, List<MethodCoverageDetails> methods, long countOutputCodes) {
    super(id, name, linesOfCode, notCoveredLines, manualCoverage, diffblueCoverage, totalCoverage,
        diffblueTestCount);
    this.countOutputCodes = countOutputCodes;
    // Wraps the caller's list in a read-only view, so callers of getMethods cannot modify it, but
    // changes made through the original list still show through. A null list throws
    // NullPointerException.
    this.methods = Collections.unmodifiableList(methods);
  }

  /**
   * Copies each inherited value through the getters, so the coverage BigDecimals keep the scale
   * they had in the source object.
   */
  public ClassCoverageDetails(CoverageDetails clazz, List<MethodCoverageDetails> methods,
      long countOutputCodes) {
    this(clazz.getId(), clazz.getName(), clazz.getLinesOfCode(), clazz.getNotCoveredLines(),
        clazz.getManualCoverage(), clazz.getDiffblueCoverage(), clazz.getTotalCoverage(),
        clazz.getDiffblueTestCount(), methods, countOutputCodes);
  }

  public long getCountOutputCodes() {
    return countOutputCodes;
  }

  public List<MethodCoverageDetails> getMethods() {
    return methods;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ClassCoverageDetails)) {
      return false;
    }
    // The inherited check compares exact runtime classes. A ClassCoverageDetails therefore only
    // equals another instance of the same class, even where the instanceof test above would accept
    // a subclass.
    if (!super.equals(o)) {
      return false;
    }
    ClassCoverageDetails that = (ClassCoverageDetails) o;
    return countOutputCodes == that.countOutputCodes && Objects.equals(methods, that.methods);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), countOutputCodes, methods);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", ClassCoverageDetails.class.getSimpleName() + "[", "]")
        .add("id=" + getId())
        .add("name='" + getName() + "'")
        .add("linesOfCode=" + getLinesOfCode())
        .add("notCoveredLines=" + getNotCoveredLines())
        .add("manualCoverage=" + getManualCoverage())
        .add("diffblueCoverage=" + getDiffblueCoverage())
        .add("totalCoverage=" + getTotalCoverage())
        .add("diffblueTestCount=" + getDiffblueTestCount())
        .add("countOutputCodes=" + countOutputCodes)
        .add("methods=" + methods)
        .toString();
  }
}
