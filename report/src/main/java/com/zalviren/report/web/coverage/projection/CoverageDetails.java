/*
 * Holds the coverage figures for one named item: its id, line counts, three coverage percentages
 * and a test count. The percentages are BigDecimal and are compared with BigDecimal.equals, so
 * their scale affects equality and hashing. Subclasses for classes and methods add their own
 * fields and reuse these getters, equals and hashCode.
 */
package com.zalviren.report.web.coverage.projection;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;
import java.util.StringJoiner;

public class CoverageDetails {
    private final long id;
    private final String name;
    private final long linesOfCode;
    private final long notCoveredLines;
    private final BigDecimal manualCoverage;
    private final BigDecimal diffblueCoverage;
    private final BigDecimal totalCoverage;
    private final long diffblueTestCount;


    /**
     * Converts each double through BigDecimal.valueOf, which uses the double's shortest decimal
     * string, then rounds half up to two places. For example, 66.666 becomes 66.67 and 12.5
     * becomes 12.50, so every percentage built here has scale 2.
     */
    public CoverageDetails(long id, String name, long linesOfCode, long notCoveredLines,
            double manualCoverage, double diffblueCoverage, double totalCoverage,
            long diffblueTestCount) {
        this.id = id;
        this.name = name;
        this.linesOfCode = linesOfCode;
        this.notCoveredLines = notCoveredLines;
        this.manualCoverage = BigDecimal.valueOf(manualCoverage).setScale(2, RoundingMode.HALF_UP);
        this.diffblueCoverage = BigDecimal.valueOf(diffblueCoverage).setScale(2, RoundingMode.HALF_UP);
        this.totalCoverage = BigDecimal.valueOf(totalCoverage).setScale(2, RoundingMode.HALF_UP);
        this.diffblueTestCount = diffblueTestCount;
    }

    /**
     * Stores the BigDecimals as given, with no rescaling. A 75.0 passed here therefore does not
     * equal the 75.00 that the double constructor would produce.
     */
    public CoverageDetails(long id, String name, long linesOfCode, long notCoveredLines,
            BigDecimal manualCoverage, BigDecimal diffblueCoverage, BigDecimal totalCoverage,
            long diffblueTestCount) {
        this.id = id;
        this.name = name;
        this.linesOfCode = linesOfCode;
        this.notCoveredLines = notCoveredLines;
        this.manualCoverage = manualCoverage;
        this.diffblueCoverage = diffblueCoverage;
        this.totalCoverage = totalCoverage;
        this.diffblueTestCount = diffblueTestCount;
    }

    /**
     * Builds an instance that carries only the diffblue and total percentages and the test count.
     * Id, line counts and manual coverage are zero. It delegates to the double constructor, so all
     * three percentages get scale 2.
     */
    public CoverageDetails(double diffblueCoverage, double totalCoverage, long diffblueTestCount) {
        this(0L, "", 0L, 0L, 0., diffblueCoverage, totalCoverage, diffblueTestCount);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getLinesOfCode() {
        return linesOfCode;
    }

    public long getNotCoveredLines() {
        return notCoveredLines;
    }

    public BigDecimal getManualCoverage() {
        return manualCoverage;
    }

    public BigDecimal getDiffblueCoverage() {
        return diffblueCoverage;
    }

    public BigDecimal getTotalCoverage() {
        return totalCoverage;
    }

    public long getDiffblueTestCount() {
        return diffblueTestCount;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same runtime class, so a base instance never equals a subclass
        // instance with identical inherited values.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CoverageDetails that = (CoverageDetails) o;
        return id == that.id
                && linesOfCode == that.linesOfCode
                && notCoveredLines == that.notCoveredLines
                && diffblueTestCount == that.diffblueTestCount
                && Objects.equals(name, that.name)
                && Objects.equals(manualCoverage, that.manualCoverage)
                && Objects.equals(diffblueCoverage, that.diffblueCoverage)
                && Objects.equals(totalCoverage, that.totalCoverage);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, which keeps the two consistent.
        return Objects.hash(id, name, linesOfCode,
                notCoveredLines, manualCoverage, diffblueCoverage, totalCoverage, diffblueTestCount);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", CoverageDetails.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("name='" + name + "'")
                .add("linesOfCode=" + linesOfCode)
                .add("notCoveredLines=" + notCoveredLines)
                .add("manualCoverage=" + manualCoverage)
                .add("diffblueCoverage=" + diffblueCoverage)
                .add("totalCoverage=" + totalCoverage)
                .add("diffblueTestCount=" + diffblueTestCount)
                .toString();
    }
}
