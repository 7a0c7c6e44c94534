package com.zalviren.report.web.run.read;

import com.zalviren.report.jacoco.Report;
import com.zalviren.report.web.project.ProjectGroup;
import com.zalviren.report.web.project.ProjectService;
import com.zalviren.report.web.run.Run;
import com.zalviren.report.web.run.RunFactory;
import com.zalviren.report.web.run.RunInput;

import java.time.Instant;

import javax.annotation.Nullable;

import org.springframework.stereotype.Component;

/**
 * Builds one Run from the uploaded report texts.
 */
@Component
public class JaxbRunFactory implements RunFactory {

  private final JacocoReportAdapter jacocoReportAdapter;
  private final ManualJacocoTransformer manualJacocoTransformer;
  private final DiffblueJacocoTransformer diffblueJacocoTransformer;
  private final DcoverTransformer dcoverTransformer;
  private final RunCoverageTransformer runCoverageTransformer;
  private final ProjectService projectService;

  public JaxbRunFactory(
      JacocoReportAdapter jacocoReportAdapter,
      ManualJacocoTransformer manualJacocoTransformer,
      DiffblueJacocoTransformer diffblueJacocoTransformer,
      DcoverTransformer dcoverTransformer,
      RunCoverageTransformer runCoverageTransformer,
      ProjectService projectService) {
    this.jacocoReportAdapter = jacocoReportAdapter;
    this.manualJacocoTransformer = manualJacocoTransformer;
    this.diffblueJacocoTransformer = diffblueJacocoTransformer;
    this.dcoverTransformer = dcoverTransformer;
    this.runCoverageTransformer = runCoverageTransformer;
    this.projectService = projectService;
  }

  /**
   * The order is fixed: manual report, then the optional Diffblue report, then dcover, then the
   * coverage totals. jacocoManual is required; its contents are read without a null check.
   */
  @Override
  public Run create(
      @Nullable String runName,
      @Nullable String projectName,
      @Nullable Instant commitDate,
      RunInput jacocoManual,
      @Nullable RunInput jacocoDiffblue,
      @Nullable RunInput dcover) {
    ProjectGroup projectGroup = projectService.getProjectGroup(projectName);
    Run run = new Run(runName, projectGroup, commitDate);

    Report manualReport = jacocoReportAdapter.createReport(jacocoManual.getContents());
    run = manualJacocoTransformer.transform(run, manualReport);

    if (jacocoDiffblue != null) {
      Report diffblueReport = jacocoReportAdapter.createReport(jacocoDiffblue.getContents());
      run = diffblueJacocoTransformer.transform(run, diffblueReport);
    }

    if (dcover != null) {
      run = dcoverTransformer.transform(run, dcover.getContents());
      // This flag shows as dcoverFileIncluded. It is set only when a dcover input was given.
      run.setDcoverFileIncluded(true);
    }

    // Runs last, so it sees the counters from every input that was supplied.
    return runCoverageTransformer.transform(run);
  }
}
