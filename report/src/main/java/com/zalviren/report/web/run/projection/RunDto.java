/*
 * Read-only projection of a run for the web layer, built only through its two static factories.
 * The first factory copies a run's id, name, project group name, commit date and flag, and turns
 * each package and its classes into id/name DTOs; its line counts stay zero. The second builds
 * from a latest-project view and fills the total and covered line counts, but leaves the package
 * list empty. The setters are private, so values are set only inside the factories.
 */
package com.zalviren.report.web.run.projection;

import com.zalviren.report.web.coverage.LatestProjectView;
import com.zalviren.report.web.run.Run;
import com.zalviren.report.web.run.RunPackage;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class RunDto {

  private final long id;
  private final String name;
  private final String project;
  private final Instant commitDate;
  private final Boolean isDcoverFileIncluded;

  private long totalLineCount;
  private long coveredLineCount;
  private List<RunPackageDto> runPackages;

  /**
   * Packages are converted in the order of the given list, and classes keep the order in which
   * getClasses streams them.
   */
  public static RunDto of(Run run, List<RunPackage> runPackages) {
    List<RunPackageDto> runPackageDtoList = new ArrayList<>();
    for (RunPackage runPackage : runPackages) {
      final List<RunClassDto> runClassDtoList = runPackage.getClasses().stream()
          .map(runClass -> new RunClassDto(runClass.getId(), runClass.getName()))
          .collect(Collectors.toList());
      runPackageDtoList.add((new RunPackageDto(runPackage.getId(), runPackage.getName(), runClassDtoList)));
    }
    final RunDto runDto = new RunDto(run.getId(), run.getName(), run.getProjectGroup().getFullyQualifiedName(),
        run.getCommitDate(), run.getDcoverFileIncluded());
    runDto.setRunPackages(runPackageDtoList);
    return runDto;
  }

  /**
   * Only this factory sets the line counts; runPackages keeps the empty default from the
   * constructor.
   */
  public static RunDto of(LatestProjectView latestProjectView) {
    final RunDto runDto = new RunDto(latestProjectView.getId(), latestProjectView.getRunName(),
        latestProjectView.getProjectName(),
        latestProjectView.getCommitDate(), latestProjectView.getDcoverFileIncluded());
    runDto.setTotalLineCount(latestProjectView.getTotalLineCount());
    runDto.setCoveredLineCount(latestProjectView.getCoveredLineCount());
    return runDto;
  }

  private RunDto(long id, @Nullable String name, String project, Instant commitDate, Boolean isDcoverFileIncluded) {
    this.id = id;
    // A null name becomes an empty string, so getName never returns null; the other fields are
    // stored exactly as given.
    this.name = name == null ? "" : name;
    this.project = project;
    this.commitDate = commitDate;
    this.isDcoverFileIncluded = isDcoverFileIncluded;
    // This default keeps the package list non-null for the view-based factory, which never sets
    // packages; the list is an immutable empty list.
    this.runPackages = Collections.emptyList();
  }

  public long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getProject() {
    return project;
  }

  public Instant getCommitDate() {
    return commitDate;
  }

  public Boolean getDcoverFileIncluded() {
    return isDcoverFileIncluded;
  }

  public long getTotalLineCount() {
    return totalLineCount;
  }

  private void setTotalLineCount(long totalLineCount) {
    this.totalLineCount = totalLineCount;
  }

  public long getCoveredLineCount() {
    return coveredLineCount;
  }

  private void setCoveredLineCount(long coveredLineCount) {
    this.coveredLineCount = coveredLineCount;
  }

  public List<RunPackageDto> getRunPackages() {
    return runPackages;
  }

  private void setRunPackages(List<RunPackageDto> runPackages) {
    this.runPackages = runPackages;
  }
}
