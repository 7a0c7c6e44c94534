/*
 * An immutable value holding the names and numeric ids of the project, run, package and class for
 * one search result. TupleMapper builds it from positional tuple columns. equals and hashCode use
 * all seven fields through Objects, so two null fields count as equal.
 */
package com.zalviren.report.web.search;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * Contains the information required by the search function.
 */
public class SearchDto {
  private final String projectName;
  /**
   * The ids are boxed Integers, so a null column from the tuple passes through as null instead of
   * failing.
   */
  private final Integer runId;
  private final String runName;
  private final Integer packageId;
  private final String packageName;
  private final Integer classId;
  private final String className;

  /**
   * The argument order matches tuple columns 0 to 6; swapping two String or two Integer arguments
   * still compiles but mislabels the fields.
   */
  public SearchDto(final String projectName, final Integer runId,
                   final String runName, final Integer packageId,
                   final String packageName, final Integer classId,
                   final String className) {
    this.projectName = projectName;
    this.runId = runId;
    this.runName = runName;
    this.packageId = packageId;
    this.packageName = packageName;
    this.classId = classId;
    this.className = className;
  }

  public String getProjectName() {
    return projectName;
  }


  public Integer getRunId() {
    return runId;
  }


  public String getRunName() {
    return runName;
  }

  public Integer getPackageId() {
    return packageId;
  }


  public String getPackageName() {
    return packageName;
  }

  public Integer getClassId() {
    return classId;
  }

  public String getClassName() {
    return className;
  }

  @Override
  public String toString() {
    // Produces text like SearchDto[projectName='p', runId=1, ...]; a null name prints as 'null'
    // inside the quotes.
    return new StringJoiner(", ", SearchDto.class.getSimpleName() + "[", "]")
        .add("projectName='" + projectName + "'")
        .add("runId=" + runId)
        .add("runName='" + runName + "'")
        .add("packageId=" + packageId)
        .add("packageName='" + packageName + "'")
        .add("classId=" + classId)
        .add("className='" + className + "'")
        .toString();
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    // Uses instanceof rather than comparing classes, and the class is not final, so an instance of
    // a subclass can compare equal to a plain SearchDto.
    if (!(o instanceof SearchDto)) {
      return false;
    }
    final SearchDto that = (SearchDto) o;
    return Objects.equals(projectName, that.projectName)
        && Objects.equals(runId, that.runId)
        && Objects.equals(runName, that.runName)
        && Objects.equals(packageId, that.packageId)
        && Objects.equals(packageName, that.packageName)
        && Objects.equals(classId, that.classId)
        && Objects.equals(className, that.className);
  }

  @Override
  public int hashCode() {
    // Hashes the same seven fields that equals compares, so equal objects always share a hash
    // code.
    return Objects
        .hash(projectName, runId, runName, packageId, packageName, classId, className);
  }


}
