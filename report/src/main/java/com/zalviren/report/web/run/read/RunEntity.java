/*
 * Holds seventeen long counters that describe line coverage, tests and failed outcomes, all marked
 * @Transient so JPA leaves them out of the mapped columns and they live only in memory, starting
 * at zero. Concrete subclasses feed single coverage categories in through addCoverage. addCounts
 * merges another entity's counters field by field, so one entity can hold totals gathered from
 * several others. Getters and setters read and overwrite each counter with no checks and no
 * derived values.
 */
package com.zalviren.report.web.run.read;

import com.zalviren.report.web.run.LineCoverageType;

import javax.persistence.Transient;

/**
 * All the common fields are in this base class.
 */
public abstract class RunEntity {

  /**
   * Nothing in this class ties the category counters to countLines; each one is set or summed on
   * its own, so any consistency between them has to come from whoever fills them.
   */
  @Transient private long countLinesCoveredByManualTestsOnly;

  @Transient private long countLinesCoveredByBothManualAndDiffblueTests;

  @Transient private long countLinesCoveredByDiffblueTestsOnly;

  @Transient private long countLinesNotCoveredByTests;

  @Transient private long countLinesNotTestable;

  @Transient private long countLinesNotWorthTesting;

  /**
   * The total line count is stored rather than computed from the category counters, so
   * setCountLines or addCounts can leave it different from their sum.
   */
  @Transient private long countLines;

  @Transient private long countLinesCoveredByManualTests;

  @Transient private long countLinesCoveredByDiffblueTests;

  /**
   * Stored separately rather than derived from the two per-source coverage counters; addCounts
   * sums it directly, so after merging it is the sum of each part's own value, for example 5 and 3
   * give 8.
   */
  @Transient private long countLinesCoveredByEitherManualOrDiffblueTests;

  @Transient private long countDiffblueTests;

  @Transient private long countFailedDiffblueMethodOutcomes;

  @Transient private long countLinesExcludedFromDiffblueTests;

  @Transient private long countLinesUnknownToDiffblue;

  @Transient private long countLinesExcludedButCoveredByManualTestsOnly;

  @Transient private long countLinesExcludedButCoveredByDiffblueTestsOnly;

  @Transient private long countLinesExcludedButCoveredByBothManualAndDiffblueTests;

  /**
   * Each concrete subclass decides which counters one LineCoverageType value changes and by how
   * much; nothing in this base class calls it, so the merge in addCounts never goes through it.
   */
  public abstract void addCoverage(LineCoverageType coverageType, long lineCount);

  /**
   * Adds every counter of runEntity onto this one and leaves runEntity unchanged; for example,
   * countLines 10 merged with a child's 4 becomes 14, and merging the same child twice counts it
   * twice. Passing this doubles every counter. A null argument throws NullPointerException at the
   * first getter call, before any field changes. The sums use plain long addition, which wraps
   * silently on overflow.
   */
  public void addCounts(final RunEntity runEntity) {
    countLinesCoveredByManualTestsOnly += runEntity.getCountLinesCoveredByManualTestsOnly();
    countLinesCoveredByBothManualAndDiffblueTests +=
        runEntity.getCountLinesCoveredByBothManualAndDiffblueTests();
    countLinesCoveredByDiffblueTestsOnly += runEntity.getCountLinesCoveredByDiffblueTestsOnly();
    countLinesNotCoveredByTests += runEntity.getCountLinesNotCoveredByTests();
    countLinesNotTestable += runEntity.getCountLinesNotTestable();
    countLinesNotWorthTesting += runEntity.getCountLinesNotWorthTesting();
    countLines += runEntity.getCountLines();
    countLinesCoveredByManualTests += runEntity.getCountLinesCoveredByManualTests();
    countLinesCoveredByDiffblueTests += runEntity.getCountLinesCoveredByDiffblueTests();
    countLinesCoveredByEitherManualOrDiffblueTests +=
        runEntity.getCountLinesCoveredByEitherManualOrDiffblueTests();
    // Test and failure counts are merged by the same plain addition as the line counts, so they
    // also end up as totals across all merged entities.
    countDiffblueTests += runEntity.getCountDiffblueTests();
    countFailedDiffblueMethodOutcomes += runEntity.getCountFailedDiffblueMethodOutcomes();
    // Exclusion counters, including those split by which tests still reach excluded lines, are
    // summed like the rest, and nothing is subtracted from the covered counters.
    countLinesExcludedFromDiffblueTests += runEntity.getCountLinesExcludedFromDiffblueTests();
    countLinesUnknownToDiffblue += runEntity.getCountLinesUnknownToDiffblue();
    countLinesExcludedButCoveredByManualTestsOnly +=
        runEntity.getCountLinesExcludedButCoveredByManualTestsOnly();
    countLinesExcludedButCoveredByDiffblueTestsOnly +=
        runEntity.getCountLinesExcludedButCoveredByDiffblueTestsOnly();
    countLinesExcludedButCoveredByBothManualAndDiffblueTests +=
        runEntity.getCountLinesExcludedButCoveredByBothManualAndDiffblueTests();
  }

  public long getCountLinesCoveredByManualTestsOnly() {
    return this.countLinesCoveredByManualTestsOnly;
  }

  /**
   * Setters overwrite the stored value without validation, so negative counts are accepted and any
   * earlier additions from addCounts are discarded.
   */
  public void setCountLinesCoveredByManualTestsOnly(final long countLinesCoveredByManualTestsOnly) {
    this.countLinesCoveredByManualTestsOnly = countLinesCoveredByManualTestsOnly;
  }

  public long getCountLinesCoveredByBothManualAndDiffblueTests() {
    return this.countLinesCoveredByBothManualAndDiffblueTests;
  }

  public void setCountLinesCoveredByBothManualAndDiffblueTests(
      final long countLinesCoveredByBothManualAndDiffblueTests) {
    this.countLinesCoveredByBothManualAndDiffblueTests = countLinesCoveredByBothManualAndDiffblueTests;
  }

  public long getCountLinesCoveredByDiffblueTestsOnly() {
    return this.countLinesCoveredByDiffblueTestsOnly;
  }

  public void setCountLinesCoveredByDiffblueTestsOnly(
      final long countLinesCoveredByDiffblueTestsOnly) {
    this.countLinesCoveredByDiffblueTestsOnly = countLinesCoveredByDiffblueTestsOnly;
  }

  public long getCountLinesNotCoveredByTests() {
    return this.countLinesNotCoveredByTests;
  }

  public void setCountLinesNotCoveredByTests(final long countLinesNotCoveredByTests) {
    this.countLinesNotCoveredByTests = countLinesNotCoveredByTests;
  }

  public long getCountLinesNotTestable() {
    return this.countLinesNotTestable;
  }

  public void setCountLinesNotTestable(final long countLinesNotTestable) {
    this.countLinesNotTestable = countLinesNotTestable;
  }

  public long getCountLinesNotWorthTesting() {
    return this.countLinesNotWorthTesting;
  }

  public void setCountLinesNotWorthTesting(final long countLinesNotWorthTesting) {
    this.countLinesNotWorthTesting = countLinesNotWorthTesting;
  }

  public long getCountLines() {
    return this.countLines;
  }

  /**
   * Setting the total does not adjust any category counter, and setting a category does not adjust
   * the total.
   */
  public void setCountLines(final long countLines) {
    this.countLines = countLines;
  }

  public long getCountLinesCoveredByManualTests() {
    return countLinesCoveredByManualTests;
  }

  public void setCountLinesCoveredByManualTests(
      final long countLinesCoveredByManualTests) {
    this.countLinesCoveredByManualTests = countLinesCoveredByManualTests;
  }

  public long getCountLinesCoveredByDiffblueTests() {
    return countLinesCoveredByDiffblueTests;
  }

  public void setCountLinesCoveredByDiffblueTests(
      final long countLinesCoveredByDiffblueTests) {
    this.countLinesCoveredByDiffblueTests = countLinesCoveredByDiffblueTests;
  }

  public long getCountLinesCoveredByEitherManualOrDiffblueTests() {
    return countLinesCoveredByEitherManualOrDiffblueTests;
  }

  public void setCountLinesCoveredByEitherManualOrDiffblueTests(
      final long countLinesCoveredByEitherManualOrDiffblueTests) {
    this.countLinesCoveredByEitherManualOrDiffblueTests =
        countLinesCoveredByEitherManualOrDiffblueTests;
  }

  public long getCountDiffblueTests() {
    return countDiffblueTests;
  }

  public void setCountDiffblueTests(final long countDiffblueTests) {
    this.countDiffblueTests = countDiffblueTests;
  }

  public long getCountFailedDiffblueMethodOutcomes() {
    return countFailedDiffblueMethodOutcomes;
  }

  public void setCountFailedDiffblueMethodOutcomes(final long countFailedDiffblueMethodOutcomes) {
    this.countFailedDiffblueMethodOutcomes = countFailedDiffblueMethodOutcomes;
  }

  public long getCountLinesExcludedFromDiffblueTests() {
    return countLinesExcludedFromDiffblueTests;
  }

  public void setCountLinesExcludedFromDiffblueTests(final long countLinesExcludedFromDiffblueTests) {
    this.countLinesExcludedFromDiffblueTests = countLinesExcludedFromDiffblueTests;
  }

  public long getCountLinesUnknownToDiffblue() {
    return countLinesUnknownToDiffblue;
  }

  public void setCountLinesUnknownToDiffblue(final long countLinesUnknownToDiffblue) {
    this.countLinesUnknownToDiffblue = countLinesUnknownToDiffblue;
  }

  public long getCountLinesExcludedButCoveredByManualTestsOnly() {
    return countLinesExcludedButCoveredByManualTestsOnly;
  }

  public void setCountLinesExcludedButCoveredByManualTestsOnly(
      final long countLinesExcludedButCoveredByManualTestsOnly) {
    this.countLinesExcludedButCoveredByManualTestsOnly = countLinesExcludedButCoveredByManualTestsOnly;
  }

  public long getCountLinesExcludedButCoveredByDiffblueTestsOnly() {
    return countLinesExcludedButCoveredByDiffblueTestsOnly;
  }

  public void setCountLinesExcludedButCoveredByDiffblueTestsOnly(
      final long countLinesExcludedButCoveredByDiffblueTestsOnly) {
    this.countLinesExcludedButCoveredByDiffblueTestsOnly =
        countLinesExcludedButCoveredByDiffblueTestsOnly;
  }

  public long getCountLinesExcludedButCoveredByBothManualAndDiffblueTests() {
    return countLinesExcludedButCoveredByBothManualAndDiffblueTests;
  }

  public void setCountLinesExcludedButCoveredByBothManualAndDiffblueTests(
      final long countLinesExcludedButCoveredByBothManualAndDiffblueTests) {
    this.countLinesExcludedButCoveredByBothManualAndDiffblueTests =
        countLinesExcludedButCoveredByBothManualAndDiffblueTests;
  }
}
