/*
 * Turns a parsed JaCoCo report from manual tests into the run model and appends it to the given
 * run as one module named `MODULE_NAME`. Each report package becomes a `RunPackage` holding
 * `RunClass`es with their `RunMethod`s. Per package, a source-file index is built first. Report
 * classes then become `RunClass`es, and the factory removes each source file whose lines it
 * attaches. Any source files still unclaimed afterwards become extra line-only classes. Method
 * counters are copied with the `MANUAL` kind.
 */
package com.zalviren.report.web.run.read;

import com.zalviren.report.jacoco.Method;
import com.zalviren.report.jacoco.Report;
import com.zalviren.report.jacoco.Sourcefile;
import com.zalviren.report.web.run.Run;
import com.zalviren.report.web.run.RunClass;
import com.zalviren.report.web.run.RunMethod;
import com.zalviren.report.web.run.RunModule;
import com.zalviren.report.web.run.RunPackage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class ManualJacocoTransformer {

  /**
   * Name of the single module that `transform` adds to the run on each call.
   */
  static final String MODULE_NAME = "current-module";

  private final JacocoReportAdapter jacocoReportAdapter;
  private final JacocoNameAdapter jacocoNameAdapter;
  private final RunClassFactory runClassFactory;

  public ManualJacocoTransformer(
      JacocoReportAdapter jacocoReportAdapter,
      JacocoNameAdapter jacocoNameAdapter,
      RunClassFactory runClassFactory) {
    this.jacocoReportAdapter = jacocoReportAdapter;
    this.jacocoNameAdapter = jacocoNameAdapter;
    this.runClassFactory = runClassFactory;
  }

  public Run transform(Run run, Report report) {
    // The run is changed in place; the same instance is returned for chaining.
    run.addModule(new RunModule(MODULE_NAME, createPackagesFromManualReport(report)));
    return run;
  }

  private List<RunPackage> createPackagesFromManualReport(Report report) {
    List<com.zalviren.report.jacoco.Package> packages = jacocoReportAdapter.getPackages(report);
    return packages.stream()
        .map(
            p ->
                new RunPackage(jacocoNameAdapter.toJavaName(p.getName()), createClassesFromManualReport(p)))
        .collect(Collectors.toCollection(ArrayList::new));
  }

  private List<RunClass> createClassesFromManualReport(com.zalviren.report.jacoco.Package jacocoPackage) {
    // This map is shared with the factory, which removes entries as classes claim their files, so
    // its contents change during the next step.
    Map<String, Sourcefile> sourceFileMap = jacocoReportAdapter.getSourceFileMap(jacocoPackage);

    // Classes must be processed before the leftover check, so that the map then holds only
    // unclaimed source files.
    List<RunClass> runClassesFromJacocoClasses =
        createRunClasses(jacocoPackage.getClazzOrSourcefile(), sourceFileMap);

    // Example: a package lists classes A and B and source files A.java, B.java, C.java; if A and B
    // claim their own files, only C.java remains and becomes a third `RunClass`.
    if (!sourceFileMap.isEmpty()) {
      List<RunClass> runClassesFromRemainingSourcefiles =
          createRunClasses(jacocoPackage.getName(), sourceFileMap.values());
      runClassesFromJacocoClasses.addAll(runClassesFromRemainingSourcefiles);
    }
    return runClassesFromJacocoClasses;
  }

  private List<RunClass> createRunClasses(
      List<Object> clazzOrSourcefileList, Map<String, Sourcefile> sourceFileMap) {

    List<RunClass> runClasses = new ArrayList<>();
    for (Object clazzOrSourceFile : clazzOrSourcefileList) {
      // Sourcefile entries in the same mixed list are skipped here; they reach this method only
      // through `sourceFileMap`.
      if (clazzOrSourceFile instanceof com.zalviren.report.jacoco.Class) {
        com.zalviren.report.jacoco.Class jacocoClass = (com.zalviren.report.jacoco.Class) clazzOrSourceFile;
        // May remove this class's source file from `sourceFileMap`.
        RunClass runClass = runClassFactory.create(jacocoClass, sourceFileMap);

        runClass.setRunMethods(createMethodsFromManualReport(jacocoClass));

        runClasses.add(runClass);
      }
    }
    return runClasses;
  }

  private List<RunClass> createRunClasses(String packageName, Collection<Sourcefile> sourcefiles) {
    // Leftover classes get their source file's lines but no `RunMethod` list is set on them here.
    return sourcefiles.stream()
        .map(sourcefile -> runClassFactory.create(packageName, sourcefile))
        .collect(Collectors.toCollection(ArrayList::new));
  }

  private List<RunMethod> createMethodsFromManualReport(com.zalviren.report.jacoco.Class jacocoClass) {
    List<RunMethod> runMethods = new ArrayList<>();
    for (Method jacocoMethod : jacocoClass.getMethod()) {
      // The name is resolved from the owning class name, method name and JVM descriptor, so
      // overloads get distinct entries.
      JacocoNameAdapter.FullName methodName =
          jacocoNameAdapter.toFullName(
              jacocoClass.getName(), jacocoMethod.getName(), jacocoMethod.getDesc());

      RunMethod runMethod =
          new RunMethod(
              methodName.getNameWithArguments(),
              methodName.getFullyQualifiedName(),
              methodName.getDescriptor());

      runMethods.add(runMethod);
      // Counters are copied after the add; the list holds the same object, so it still receives
      // them.
      jacocoReportAdapter.copyCounters(jacocoMethod, runMethod, JacocoReportAdapter.ReportTests.MANUAL);
    }
    return runMethods;
  }
}
