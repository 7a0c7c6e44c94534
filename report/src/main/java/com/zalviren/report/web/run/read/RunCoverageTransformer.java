/*
 * Rolls line counts up the run hierarchy from method to class, package, module and run, recording
 * coverage values keyed by `LineCoverageType` at every level. Each level's counts are computed
 * before they are added to its parent, so the nested loops run bottom-up. The run's totals are
 * finalised only after every module has been added and the run-level coverage recorded.
 */
package com.zalviren.report.web.run.read;

import com.zalviren.report.web.run.LineCoverageType;
import com.zalviren.report.web.run.Run;
import com.zalviren.report.web.run.RunClass;
import com.zalviren.report.web.run.RunMethod;
import com.zalviren.report.web.run.RunModule;
import com.zalviren.report.web.run.RunPackage;

import org.springframework.stereotype.Component;

@Component
public class RunCoverageTransformer {

  Run transform(Run run) {
    // Each module's whole subtree is summed before the module's counts are added to the run.
    for (RunModule runModule : run.getRunModules()) {
      addRunModuleCoverage(runModule);
      run.addCounts(runModule);
    }
    // The run level records only these eight types, not the totals and test counts that
    // `addCoverage` records for lower levels.
    run.addCoverage(LineCoverageType.MANUAL, run.getCountLinesCoveredByManualTestsOnly());
    run.addCoverage(
        LineCoverageType.DIFFBLUE_UNION_MANUAL, run.getCountLinesCoveredByBothManualAndDiffblueTests());
    run.addCoverage(LineCoverageType.DIFFBLUE, run.getCountLinesCoveredByDiffblueTestsOnly());
    run.addCoverage(LineCoverageType.NOT_TESTED, run.getCountLinesNotCoveredByTests());
    run.addCoverage(LineCoverageType.UNTESTABLE, run.getCountLinesNotTestable());
    run.addCoverage(LineCoverageType.NOT_WORTH_TESTING, run.getCountLinesNotWorthTesting());
    run.addCoverage(LineCoverageType.EXCLUDED, run.getCountLinesExcludedFromDiffblueTests());
    run.addCoverage(LineCoverageType.UNKNOWN, run.getCountLinesUnknownToDiffblue());

    // Called last, after all modules are added and run-level coverage values recorded.
    run.finaliseCounts();

    return run;
  }

  private void addRunModuleCoverage(RunModule runModule) {
    for (RunPackage runPackage : runModule.getPackages()) {
      for (RunClass runClass : runPackage.getClasses()) {
        for (RunMethod runMethod : runClass.getRunMethods()) {
          // Counts must be calculated before `addCoverage` reads them through the getters.
          runMethod.calculateCounts();

          addCoverage(runMethod);

          // Methods without line data still get their own coverage entries but are left out of the
          // class sums.
          if (runMethod.hasJacocoLines()) {
            runClass.addCounts(runMethod);
          }
        }
        // Runs after the method loop, once every method with line data has been added.
        runClass.calculateCounts();
        addCoverage(runClass);
        runPackage.addCounts(runClass);
      }
      addCoverage(runPackage);
      runModule.addCounts(runPackage);
    }
    addCoverage(runModule);
  }

  /**
   * Records the same set of values for a method, class, package or module: the six line
   * categories, four line totals, the test count, the failed-outcome count, and the excluded and
   * unknown counts.
   */
  private void addCoverage(RunEntity runEntity) {
    runEntity.addCoverage(LineCoverageType.MANUAL, runEntity.getCountLinesCoveredByManualTestsOnly());
    runEntity.addCoverage(
        LineCoverageType.DIFFBLUE_UNION_MANUAL,
        runEntity.getCountLinesCoveredByBothManualAndDiffblueTests());
    runEntity.addCoverage(
        LineCoverageType.DIFFBLUE, runEntity.getCountLinesCoveredByDiffblueTestsOnly());
    runEntity.addCoverage(LineCoverageType.NOT_TESTED, runEntity.getCountLinesNotCoveredByTests());
    runEntity.addCoverage(LineCoverageType.UNTESTABLE, runEntity.getCountLinesNotTestable());
    runEntity.addCoverage(LineCoverageType.NOT_WORTH_TESTING, runEntity.getCountLinesNotWorthTesting());

    runEntity.addCoverage(LineCoverageType.TOTAL_LINE_COUNT, runEntity.getCountLines());
    runEntity.addCoverage(
        LineCoverageType.MANUAL_COVERED_LINE_COUNT, runEntity.getCountLinesCoveredByManualTests());
    runEntity.addCoverage(
        LineCoverageType.DIFFBLUE_COVERED_LINE_COUNT,
        runEntity.getCountLinesCoveredByDiffblueTests());
    runEntity.addCoverage(
        LineCoverageType.COVERED_LINE_COUNT,
        runEntity.getCountLinesCoveredByEitherManualOrDiffblueTests());

    runEntity.addCoverage(LineCoverageType.DIFFBLUE_TEST_COUNT, runEntity.getCountDiffblueTests());

    runEntity.addCoverage(
        LineCoverageType.OUTPUT_CODE_COUNT, runEntity.getCountFailedDiffblueMethodOutcomes());

    runEntity.addCoverage(LineCoverageType.EXCLUDED, runEntity.getCountLinesExcludedFromDiffblueTests());
    runEntity.addCoverage(LineCoverageType.UNKNOWN, runEntity.getCountLinesUnknownToDiffblue());
  }
}
