package com.zalviren.report.web.run.read;

import com.zalviren.report.jacoco.Method;
import com.zalviren.report.jacoco.Report;
import com.zalviren.report.jacoco.Sourcefile;
import com.zalviren.report.web.run.Run;
import com.zalviren.report.web.run.RunClass;
import com.zalviren.report.web.run.RunMethod;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class DiffblueJacocoTransformer {
  private final JacocoReportAdapter jacocoReportAdapter;
  private final JacocoNameAdapter jacocoNameAdapter;

  public DiffblueJacocoTransformer(JacocoReportAdapter jacocoReportAdapter,
      JacocoNameAdapter jacocoNameAdapter) {
    this.jacocoReportAdapter = jacocoReportAdapter;
    this.jacocoNameAdapter = jacocoNameAdapter;
  }

  /**
   * Every class and method in this report is expected to exist already in run. Lookups go through
   * findClassOrFail and findMethod.
   */
  Run transform(Run run, Report report) {
    final List<com.zalviren.report.jacoco.Package> packages = jacocoReportAdapter.getPackages(report);
    for (com.zalviren.report.jacoco.Package jacocoPackage : packages) {
      final Map<String, Sourcefile> sourceFileMap = jacocoReportAdapter.getSourceFileMap(jacocoPackage);
      // The first pass handles class entries and takes sourcefiles through removeSourcefile.
      addSourcefileLinesToRunClass(jacocoPackage.getClazzOrSourcefile(), sourceFileMap, run);
      // The second pass assigns lines from sourcefiles still in the map by file name. It must run
      // after the first pass.
      if (!sourceFileMap.isEmpty())
        addSourcefileLinesToRunClass(jacocoPackage.getName(), sourceFileMap.values(), run);
    }
    return run;
  }

  private void addSourcefileLinesToRunClass(List<Object> clazzOrSourcefileList,
      Map<String, Sourcefile> sourceFileMap, Run run) {

    for (Object clazzOrSourceFile : clazzOrSourcefileList) {
      // The list mixes classes and sourcefiles. Only class entries are handled here.
      if (clazzOrSourceFile instanceof com.zalviren.report.jacoco.Class) {
        final com.zalviren.report.jacoco.Class jacocoClass = ((com.zalviren.report.jacoco.Class)clazzOrSourceFile);
        final JacocoNameAdapter.FullName clazzName = jacocoNameAdapter.toFullName(jacocoClass.getName(),
            jacocoClass.getSourcefilename());
        RunClass runClass = run.findClassOrFail(clazzName.getFullyQualifiedName());

        // Only a class whose name matches its source file takes that file's lines. Other classes
        // in the same file get method counters only.
        if (clazzName.isSameAsSourceFileClassName()) {
          Sourcefile sourcefile = jacocoReportAdapter.removeSourcefile(sourceFileMap, jacocoClass.getSourcefilename());
          runClass.getJacocoLines().setDiffblueLines(sourcefile.getLine());
        }

        setMethodCounters(jacocoClass.getMethod(), jacocoClass.getName(), runClass);
      }
    }
  }

  private void addSourcefileLinesToRunClass(String packageName, Collection<Sourcefile> sourcefiles, Run run) {
    for (Sourcefile sourcefile : sourcefiles) {
      final JacocoNameAdapter.FullName clazzName = jacocoNameAdapter.toFullNameFromSourcefileName(packageName,
          sourcefile.getName());
      RunClass runClass = run.findClassOrFail(clazzName.getFullyQualifiedName());
      runClass.getJacocoLines().setDiffblueLines(sourcefile.getLine());
    }
  }

  private void setMethodCounters(List<Method> jacocoMethodList, String className, RunClass runClass) {
    for (Method jacocoMethod : jacocoMethodList) {
      final JacocoNameAdapter.FullName methodName = jacocoNameAdapter.toFullName(className, jacocoMethod.getName(),
          jacocoMethod.getDesc());
      RunMethod runMethod = runClass
          .findMethod(methodName.getFullyQualifiedName(), methodName.getDescriptor());
      // Counters go to the Diffblue side of each method.
      jacocoReportAdapter.copyCounters(jacocoMethod, runMethod, JacocoReportAdapter.ReportTests.DIFFBLUE);

    }
  }

}
