/*
 * Parses a JaCoCo XML report string into a `Report` through a JAXB marshaller and offers the
 * helpers that the transformers use to walk it. Those helpers pick package entries out of a mixed
 * group/package list, index a package's source files by name and remove them once claimed, wrap
 * line lists, and copy a method's counters onto a `RunMethod`. The source-file map from
 * `getSourceFileMap` is mutable state shared with callers: `removeSourcefile` takes entries out as
 * classes claim them, and whatever is left is handled separately.
 */
package com.zalviren.report.web.run.read;

import com.zalviren.report.jacoco.Counter;
import com.zalviren.report.jacoco.Line;
import com.zalviren.report.jacoco.Method;
import com.zalviren.report.jacoco.Report;
import com.zalviren.report.jacoco.Sourcefile;
import com.zalviren.report.web.run.RunMethod;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.transform.stream.StreamSource;

import org.jetbrains.annotations.VisibleForTesting;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.stereotype.Component;

@Component
public class JacocoReportAdapter {

  /**
   * Chosen by the "jacocoJaxb2Marshaller" qualifier; it has to unmarshal the report's root element
   * to `Report`, or the cast in `createReport` fails.
   */
  private final Jaxb2Marshaller jaxb2Marshaller;

  /**
   * Chooses which setters `copyCounters` writes to: `MANUAL` selects the plain counter setters,
   * and any other value selects the second, prefixed set.
   */
  enum ReportTests {
    MANUAL,
    DIFFBLUE,
  }

  public JacocoReportAdapter(
      @Qualifier("jacocoJaxb2Marshaller") Jaxb2Marshaller jaxb2Marshaller) {
    this.jaxb2Marshaller = jaxb2Marshaller;
  }

  Report createReport(String jacocoXml) {
    // The cast throws `ClassCastException` if the XML's root element does not map to `Report`.
    return (Report) jaxb2Marshaller.unmarshal(toStreamSource(jacocoXml));
  }

  List<com.zalviren.report.jacoco.Package> getPackages(Report report) {
    // Group and package elements share one list; only direct `Package` instances are kept, so
    // group entries are dropped rather than descended into.
    return report.getGroupOrPackage().stream()
        .filter(p -> p instanceof com.zalviren.report.jacoco.Package)
        .map(p -> (com.zalviren.report.jacoco.Package) p)
        .collect(Collectors.toList());
  }

  Map<String, Sourcefile> getSourceFileMap(com.zalviren.report.jacoco.Package jacocoPackage) {
    // `Collectors.toMap` throws `IllegalStateException` if two source files in one package share a
    // name.
    Map<String, Sourcefile> map =
        jacocoPackage.getClazzOrSourcefile().stream()
            .filter(s -> s instanceof Sourcefile)
            .map(s -> (Sourcefile) s)
            .collect(Collectors.toMap(Sourcefile::getName, s -> s));
    // A package without any sourcefile entries is rejected as malformed.
    if (map.isEmpty()) {
      throw new InvalidJacocoFormatException(InvalidJacocoFormatException.SOURCE_FILE_MSG);
    }
    return map;
  }

  JacocoLines createJacocoLines() {
    // Empty line list, for classes that have no line data of their own.
    return new JacocoLines(new ArrayList<>());
  }

  JacocoLines createJacocoLines(List<Line> linesToAdd) {
    return new JacocoLines(linesToAdd);
  }

  Sourcefile removeSourcefile(Map<String, Sourcefile> sourceFileMap, String sourceFileName) {
    // A source file can be removed only once, so a second class asking for the same name gets the
    // exception instead of a null.
    if (sourceFileMap.containsKey(sourceFileName)) {
      return sourceFileMap.remove(sourceFileName);
    }
    throw new InvalidJacocoFormatException("No sourcefile found for " + sourceFileName);
  }

  void copyCounters(Method jacocoMethod, RunMethod runMethod, ReportTests reportTests) {
    // Only `LINE`, `INSTRUCTION` and `COMPLEXITY` counters are copied; other types are ignored,
    // and if a type repeats, the last one wins.
    for (Counter counter : jacocoMethod.getCounter()) {
      if (isLineCounter(counter)) {
        if (reportTests.equals(ReportTests.MANUAL)) {
          runMethod.setLineCounter(counter);
        } else {
          runMethod.setDiffblueLineCounter(counter);
        }
      } else if (isInstructionCounter(counter)) {
        if (reportTests.equals(ReportTests.MANUAL)) {
          runMethod.setInstructionCounter(counter);
        } else {
          runMethod.setDiffblueInstructionCounter(counter);
        }
      } else if (isComplexityCounter(counter)) {
        if (reportTests.equals(ReportTests.MANUAL)) {
          runMethod.setComplexityCounter(counter);
        } else {
          runMethod.setDiffblueComplexityCounter(counter);
        }
      }
    }
  }

  @VisibleForTesting
  StreamSource toStreamSource(String jacocoXml) {
    return new StreamSource(new StringReader(jacocoXml));
  }

  private boolean isComplexityCounter(Counter counter) {
    // Exact, case-sensitive match on the counter type string, as are the two checks below.
    return counter.getType().equals("COMPLEXITY");
  }

  private boolean isInstructionCounter(Counter counter) {
    return counter.getType().equals("INSTRUCTION");
  }

  private boolean isLineCounter(Counter counter) {
    return counter.getType().equals("LINE");
  }
}
