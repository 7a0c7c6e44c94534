/*
 * Builds `RunClass` objects and attaches their JaCoCo line data in three ways. By fully-qualified
 * name, it places the class into a run's package tree with no lines. From an unclaimed source
 * file, it takes all that file's lines. From a report class, it takes its source file's lines only
 * when the class is named after that file. In that last case it removes the file from the
 * source-file map shared with `ManualJacocoTransformer`, which keeps the file from also becoming a
 * leftover class.
 */
package com.zalviren.report.web.run.read;

import com.zalviren.report.jacoco.Sourcefile;
import com.zalviren.report.web.run.Run;
import com.zalviren.report.web.run.RunClass;
import com.zalviren.report.web.run.RunPackage;

import java.util.Map;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class RunClassFactory {

  private final JacocoReportAdapter jacocoReportAdapter;
  private final JacocoNameAdapter jacocoNameAdapter;

  public RunClassFactory(JacocoReportAdapter jacocoReportAdapter, JacocoNameAdapter jacocoNameAdapter) {
    this.jacocoReportAdapter = jacocoReportAdapter;
    this.jacocoNameAdapter = jacocoNameAdapter;
  }

  /**
   * Finds the class's package in the run by the name `RunClass` derives, and creates it when
   * absent.
   */
  RunClass create(Run run, String fullyQualifiedClassName) {
    RunClass runClass = new RunClass(fullyQualifiedClassName);
    String packageName = runClass.getPackageName();

    Optional<RunPackage> runPackage = run.findPackage(packageName);
    if (runPackage.isPresent()) {
      runPackage.get().addClass(runClass);
    } else {
      RunPackage newRunPackage = new RunPackage(packageName);
      newRunPackage.addClass(runClass);
      // A newly created package always goes into the run's first module.
      run.getFirstModule().addPackage(newRunPackage);
    }

    // No line data for this type of RunClass, so initialise "Jacoco lines" with an empty collection
    runClass.setJacocoLines(jacocoReportAdapter.createJacocoLines());

    return runClass;
  }

  /**
   * Used for source files that no report class claimed; the class name is derived from the package
   * and file name.
   */
  RunClass create(String packageName, Sourcefile sourcefile) {
    JacocoNameAdapter.FullName clazzName =
        jacocoNameAdapter.toFullNameFromSourcefileName(packageName, sourcefile.getName());

    RunClass runClass =
        new RunClass(clazzName.getName(), clazzName.getFullyQualifiedName());

    runClass.setJacocoLines(jacocoReportAdapter.createJacocoLines(sourcefile.getLine()));
    return runClass;
  }

  /**
   * Whether lines are attached depends on how the class name relates to its source file name,
   * decided in `setJacocoLines`.
   */
  RunClass create(com.zalviren.report.jacoco.Class jacocoClass, Map<String, Sourcefile> sourceFileMap) {
    JacocoNameAdapter.FullName clazzName =
        jacocoNameAdapter.toFullName(jacocoClass.getName(), jacocoClass.getSourcefilename());

    RunClass runClass =
        new RunClass(clazzName.getName(), clazzName.getFullyQualifiedName());

    setJacocoLines(runClass, clazzName, sourceFileMap, jacocoClass.getSourcefilename());
    return runClass;
  }

  private void setJacocoLines(RunClass runClass, JacocoNameAdapter.FullName clazzName,
      Map<String, Sourcefile> sourceFileMap, String sourceFileName) {

    // On a match, the file is removed from the shared map, so the leftover pass does not turn it
    // into a second class with the same lines; if another class has already removed it,
    // `removeSourcefile` throws.
    if (clazzName.isSameAsSourceFileClassName()) {
      Sourcefile sourcefile = jacocoReportAdapter.removeSourcefile(sourceFileMap, sourceFileName);
      runClass.setJacocoLines(jacocoReportAdapter.createJacocoLines(sourcefile.getLine()));
    } else {
      // The class is not named after its source file, so record the source file's class name instead
      runClass.setJacocoLines(jacocoReportAdapter.createJacocoLines());
      runClass.setSourceFileClassName(clazzName.getSourceFileClassName());
    }
  }
}
