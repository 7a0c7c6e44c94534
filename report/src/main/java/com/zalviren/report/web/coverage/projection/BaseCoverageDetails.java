/*
 * Holds aggregate line and test counts and, once in the constructor, derives two percentages
 * against the same line total: totalCoverage from coveredLines and diffblueCoverage from
 * coveredByDiffblueLineCount. All fields are final, so the percentages never change after
 * construction.
 */
package com.zalviren.report.web.coverage.projection;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BaseCoverageDetails {
  private final long linesOfCode;
  private final long coveredLines;
  private final long diffblueTestCount;
  private final BigDecimal diffblueCoverage;
  private final BigDecimal totalCoverage;

  public BaseCoverageDetails(long linesOfCode, long coveredLines, long coveredByDiffblueLineCount,
      long diffblueTestCount) {
    this.linesOfCode = linesOfCode;
    this.coveredLines = coveredLines;
    this.diffblueTestCount = diffblueTestCount;
    // The total is scaled to four places once and shared by both calculations.
    BigDecimal totalLineCount = BigDecimal.valueOf(linesOfCode).setScale(4, RoundingMode.HALF_UP);
    diffblueCoverage = calculateCoverage(totalLineCount, coveredByDiffblueLineCount);
    totalCoverage = calculateCoverage(totalLineCount, coveredLines);
  }

  /**
   * Divides to four decimals before multiplying by 100: 150 of 200 gives 0.7500, then 75.00; 1 of
   * 3 gives 0.3333, then 33.33. A total of zero or less returns BigDecimal.ZERO, with scale 0.
   */
  protected BigDecimal calculateCoverage(BigDecimal totalLineCount, long coveredLines) {
    if (totalLineCount.compareTo(BigDecimal.ZERO) > 0) {
      return BigDecimal.valueOf(coveredLines).setScale(4, RoundingMode.HALF_UP)
          .divide(totalLineCount, 4, RoundingMode.HALF_UP).multiply(new BigDecimal("100.00"))
          .setScale(2, RoundingMode.HALF_UP);
    }
    return BigDecimal.ZERO;
  }

  public long getLinesOfCode() {
    return linesOfCode;
  }

  public long getCoveredLines() {
    return coveredLines;
  }

  public long getDiffblueTestCount() {
    return diffblueTestCount;
  }

  public BigDecimal getDiffblueCoverage() {
    return diffblueCoverage;
  }

  public BigDecimal getTotalCoverage() {
    return totalCoverage;
  }
}
