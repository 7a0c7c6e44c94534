/*
 * Parses a JSON report string into a StructuredReport and copies its per-class and per-method
 * results onto an existing Run. For each class named in the report that the run also contains, it
 * sets the class test count. It then looks up each of that class's methods by signature and sets
 * the testability and outcome codes, their descriptions and the method test count. When the report
 * lists line numbers for a method, the method takes those lines from its class through a fresh
 * JacocoLines object from the JaCoCo adapter. The run is changed in place and returned.
 */
package com.zalviren.report.web.run.read;

import com.zalviren.cover.report.MethodMetrics;
import com.zalviren.cover.report.StructuredReport;
import com.zalviren.report.web.run.Run;
import com.zalviren.report.web.run.RunClass;
import com.zalviren.report.web.run.RunMethod;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class DcoverTransformer {

  private static final Logger logger = LoggerFactory.getLogger(DcoverTransformer.class);

  public static final String SHOULD_BE_TESTED_CODE = "T000";
  /**
   * JacocoLines compares a method's output code with this constant and the two sets below to split
   * uncovered lines into excluded, not-testable and not-worth-testing counts.
   */
  public static final String EXCLUDED_CODE = "T033";
  public static final Set<String> NOT_TESTABLE_CODES = Set.of(
      "T023", "T009", "E004", "T022", "T006", "T007"
  );
  public static final Set<String> TRIVIAL_CODES = Set.of(
      "T001", "T002", "T005", "T020", "T021"
  );

  private final ObjectMapper objectMapper;
  private final JacocoReportAdapter jacocoReportAdapter;
  private final RunClassFactory runClassFactory;
  private final RunMethodNameSorter runMethodNameSorter;

  /**
   * The mapper is the bean qualified as dcoverObjectMapper, so parsing follows that mapper's
   * configuration.
   */
  public DcoverTransformer(@Qualifier("dcoverObjectMapper") ObjectMapper objectMapper,
      JacocoReportAdapter jacocoReportAdapter,
      RunClassFactory runClassFactory, RunMethodNameSorter runMethodNameSorter) {
    this.objectMapper = objectMapper;
    this.jacocoReportAdapter = jacocoReportAdapter;
    this.runClassFactory = runClassFactory;
    this.runMethodNameSorter = runMethodNameSorter;
  }

  /**
   * The report is parsed before the run is touched, so a parse failure throws
   * InvalidDcoverReportException and leaves the run unchanged.
   */
  Run transform(Run run, String reportAsString) {
    final StructuredReport report = createReport(reportAsString);
    // set codes for methods in classes
    report.Classes.forEach((fullyQualifiedClassName, classMetrics) -> {
      // Report classes that the run does not contain are skipped without logging.
      final Optional<RunClass> optionalRunClass = run.findClass(fullyQualifiedClassName);
      if (optionalRunClass.isPresent()) {
        RunClass runClass = optionalRunClass.get();
        runClass.setCompleteTestCount(classMetrics.CompleteTestCount);
        // Method metrics come from the report-wide Methods map keyed by signature, not from this
        // class's metrics entry.
        setMethodStatistics(runClass.getRunMethods(), report);
      }
    });
    return run;
  }

  private void setMethodStatistics(List<RunMethod> runMethodsToSet, StructuredReport report) {
    // Methods are visited in the order returned by sortLambdasToTop, not in the order stored on
    // the class.
    final List<RunMethod> runMethodList = runMethodNameSorter.sortLambdasToTop(runMethodsToSet);
    for (RunMethod runMethod : runMethodList) {
      final MethodMetrics methodMetrics = report.Methods.get(runMethod.getDcoverSignature());
      if (methodMetrics != null) {
        runMethod.setOutputCode(methodMetrics.PerMethodTestability);
        // Descriptions are looked up in the report's Codes map by the same code just set.
        runMethod.setOutputCodeDesc(report.Codes.get(methodMetrics.PerMethodTestability));
        runMethod.setOutcomeCode(methodMetrics.PerMethodOutcome);
        runMethod.setOutcomeCodeDesc(report.Codes.get(methodMetrics.PerMethodOutcome));
        runMethod.setCompleteTestCount(methodMetrics.CompleteTestCount);
        if (methodMetrics.LineNumbers != null && !methodMetrics.LineNumbers.isEmpty()) {
          // Each method gets its own new JacocoLines object to receive the lines it moves.
          final JacocoLines jacocoLines = jacocoReportAdapter.createJacocoLines();
          runMethod.moveLinesFromClass(methodMetrics.LineNumbers, jacocoLines);
        }
        else {
          logger.debug("MethodMetrics does not have lineNumbers for method {}. Therefore source lines cannot be"
                       + " associated with this method", runMethod.getDcoverSignature());
        }
      }
      else {
        logger.debug("No MethodMetrics found for method: {}. This could be because the report.json and"
                     + " the JaCoCo files have been generated at different times and so represent different snapshots"
                     + " of the codebase. To resolve this, try to re-run dcover create --coverage-reports."
                     + " Alternatively, this can occur with Kotlin classes which have multiple methods with the"
                     + " same signature.", runMethod.getDcoverSignature());
      }
    }
  }

  /**
   * Any exception from the mapper, whether malformed JSON or a mapping error, is wrapped in an
   * unchecked exception that keeps the cause.
   */
  private StructuredReport createReport(String reportAsString) {
    try {
      return objectMapper.readValue(reportAsString, StructuredReport.class);
    }
    catch (Exception e) {
      throw new InvalidDcoverReportException(e);
    }
  }

}
