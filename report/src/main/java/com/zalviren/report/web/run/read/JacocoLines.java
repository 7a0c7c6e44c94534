/*
 * Holds the source lines of one scope from the manual JaCoCo report, and optionally the Diffblue
 * report's lines, and counts them by coverage. Lines from the two lists are matched by getNr, and
 * a line counts as covered when getCi is non-null and not "0". The methods that take an output
 * code return a count only when the code falls in the category they check, using the code sets on
 * DcoverTransformer, and return zero otherwise. moveLinesInto changes both lists, so the lists
 * given here must be modifiable.
 */
package com.zalviren.report.web.run.read;

import com.zalviren.report.jacoco.Line;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

public class JacocoLines {
  private final List<Line> lines;
  /**
   * Starts empty; when it is empty, missed-by checks return true and covered-by checks return
   * false, so only manual coverage is counted.
   */
  private List<Line> diffblueLines;

  JacocoLines(List<Line> lines) {
    Objects.requireNonNull(lines);
    this.lines = lines;
    this.diffblueLines = new ArrayList<>();
  }

  public List<Line> getLines() {
    return lines;
  }

  public List<Line> getDiffblueLines() {
    return diffblueLines;
  }

  public void setDiffblueLines(List<Line> diffblueLines) {
    Objects.requireNonNull(diffblueLines);
    // This size check runs only when assertions are enabled; lines are still matched by number,
    // not by position.
    assert this.lines.size() == diffblueLines.size() :
        "Number of lines from the Manual JaCoCo file must equal the number of lines for the Diffblue JaCoCo file";
    this.diffblueLines = diffblueLines;
  }

  public long countLines() {
    return lines.size();
  }

  public long countLinesNotWorthTesting(String outputCode) {
    return isNotWorthTesting(outputCode) ? countLinesNotCoveredByTests() : 0;
  }

  public long countLinesNotTestable(@Nullable String outputCode) {
    return isNotTestable(outputCode) ? countLinesNotCoveredByTests() : 0;
  }

  /**
   * Example: a null code is not excluded, not testable and not trivial, so every uncovered line is
   * counted here, while countLinesUnknownToDiffblue counts every line.
   */
  public long countLinesNotCoveredByTests(String outputCode) {
    if (!isExcluded(outputCode) && !isNotTestable(outputCode) && !isNotWorthTesting(outputCode)) {
      return countLinesNotCoveredByTests();
    }
    return 0;
  }

  public long countLinesNotCoveredByTests() {
    /*
     * A line is not covered by tests if it is not covered by either JaCoCo files.
     */
    return lines.stream().filter(line -> isMissed(line) && isMissedBy(line, this.diffblueLines)).count();
  }

  public long countLinesExcludedFromDiffblueTests(String outputCode) {
    return isExcluded(outputCode) ? countLinesNotCoveredByTests() : 0;
  }

  public long countLinesUnknownToDiffblue(@Nullable String outputCode) {
    // A null code means the report has no entry for the method, so all lines are counted whatever
    // their coverage.
    return outputCode == null ? countLines() : 0;
  }

  public long countLinesCoveredByManualTests() {
    return lines.stream()
        .filter(this::isCovered)
        .count();
  }

  /**
   * A covered manual line whose number is absent from a non-empty Diffblue list is not counted,
   * because isMissedBy finds no match.
   */
  public long countLinesCoveredByManualTestsOnly() {
    /*
     * A line is covered by the manual test coverage if it is covered by the Manual JaCoCo file but is missed by
     * the Diffblue JaCoCo file.
     */
    return lines.stream()
        .filter(line -> isCovered(line) && isMissedBy(line, this.diffblueLines))
        .count();
  }

  public long countLinesExcludedButCoveredByManualTestsOnly(String outputCode) {
    return isExcluded(outputCode) ? countLinesCoveredByManualTestsOnly(): 0;
  }

  public long countLinesCoveredByDiffblueTests() {
    return !this.diffblueLines.isEmpty() ?
      this.diffblueLines.stream()
          .filter(this::isCovered)
          .count() : 0;
  }

  /**
   * A covered Diffblue line whose number is absent from the manual list is not counted, because
   * isMissedBy on a non-empty list with no match is false.
   */
  public long countLinesCoveredByDiffblueTestsOnly() {
    /*
     * A line is covered by the diffblue test coverage if it is covered by the Diffblue JaCoCo file but is missed by
     * the Manual JaCoCo file.
     */
    return !this.diffblueLines.isEmpty() ?
      this.diffblueLines.stream()
          .filter(line -> isCovered(line) && isMissedBy(line, this.lines))
          .count() : 0;
  }

  public long countLinesExcludedButCoveredByDiffblueTestsOnly(String outputCode) {
    return isExcluded(outputCode) ? countLinesCoveredByDiffblueTestsOnly() : 0;
  }

  public long countLinesCoveredByBothManualAndDiffblueTests() {
    /*
     * A line is covered by both the manual and diffblue test coverage if it is covered by both
     * JaCoCo files.
     */
    return lines.stream()
        .filter(line -> isCovered(line) && isCoveredBy(line, this.diffblueLines))
        .count();
  }

  public long countLinesExcludedButCoveredByBothManualAndDiffblueTests(String outputCode) {
    return isExcluded(outputCode) ? countLinesCoveredByBothManualAndDiffblueTests() : 0;
  }

  /**
   * Only manual line numbers are iterated, so a line number that exists only in the Diffblue list
   * never counts.
   */
  public long countLinesCoveredByEitherManualOrDiffblueTests() {
      return lines.stream()
          .filter(line -> isCovered(line) || isCoveredBy(line, this.diffblueLines))
          .count();
  }

  public void moveLinesInto(JacocoLines targetLines, int firstLineNumber, int lastLineNumber) {
    moveLines(this.lines, targetLines.getLines(), firstLineNumber, lastLineNumber);
    moveLines(this.diffblueLines, targetLines.getDiffblueLines(), firstLineNumber, lastLineNumber);
  }

  private boolean isExcluded(String outputCode) {
    return DcoverTransformer.EXCLUDED_CODE.equals(outputCode);
  }

  private boolean isNotWorthTesting(String outputCode) {
    // immutable sets reject null lookups, so a missing code is checked first
    return outputCode != null && DcoverTransformer.TRIVIAL_CODES.contains(outputCode);
  }

  private boolean isNotTestable(String outputCode) {
    return outputCode != null && DcoverTransformer.NOT_TESTABLE_CODES.contains(outputCode);
  }

  private boolean hasNoCoveredLines() {
    return countLinesCoveredByEitherManualOrDiffblueTests() == 0;
  }

  private boolean isCovered(Line line) {
    return line.getCi() != null && !line.getCi().equals("0");
  }

  /**
   * If several entries share the number, one covered entry is enough.
   */
  private boolean isCoveredBy(Line line, List<Line> lines) {
    return !lines.isEmpty() &&
        lines.stream()
            .filter(l -> l.getNr().equals(line.getNr()))
            .anyMatch(this::isCovered);
  }

  private boolean isMissed(Line line) {
    return !isCovered(line);
  }

  /**
   * If several entries share the number, one missed entry is enough.
   */
  private boolean isMissedBy(Line line, List<Line> lines) {
    return lines.isEmpty() ||
        lines.stream()
            .filter(l -> l.getNr().equals(line.getNr()))
            .anyMatch(this::isMissed);
  }

  /**
   * Removing through the iterator avoids a ConcurrentModificationException. A getNr that is not an
   * integer throws NumberFormatException partway through, leaving the earlier lines already moved.
   */
  private void moveLines(List<Line> linesToMove, List<Line> targetList, int firstLineNumber, int lastLineNumber) {
    Iterator<Line> iterator = linesToMove.iterator();
    while (iterator.hasNext()) {
      Line line = iterator.next();
      final int lineNumber = Integer.parseInt(line.getNr());
      if (lineNumber >= firstLineNumber && lineNumber <= lastLineNumber) {
        iterator.remove();
        targetList.add(line);
      }
    }
  }
}
