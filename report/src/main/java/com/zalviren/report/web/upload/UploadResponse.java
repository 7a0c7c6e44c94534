/*
 * Builds the JSON body returned after an upload. It copies the stored run's id, name, project,
 * line and test counts and warnings into public fields, then attaches a dashboard link and a self
 * link. Null fields are left out of the JSON.
 */
package com.zalviren.report.web.upload;

import com.zalviren.report.web.ReportsProperties;
import com.zalviren.report.web.run.Run;
import com.zalviren.report.web.run.RunController;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.hateoas.IanaLinkRelations;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.RepresentationModel;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.lang.Nullable;

/**
 * An object providing a dashboard link and a HTTP self link for a newly uploaded run.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UploadResponse extends RepresentationModel<UploadResponse> {

  /**
   * Names of the template variables filled in when the configured dashboard URL is expanded.
   */
  private static final String RUN_ID_PARAMETER_NAME = "id";
  private static final String PROJECT_NAME_PARAMETER_NAME = "projectName";
  private static final String DASHBOARD_RESOURCE_RELATION = "dashboard";

  public final long id;
  @Nullable
  public final String name;
  @Nullable
  public final String project;
  public final long diffblueTestCount;
  public final long totalLineCount;
  private final ReportsProperties reportsProperties;
  public final long coveredLineCount;
  public final List<Exception> uploadWarnings;

  public UploadResponse(Run run, ReportsProperties reportsProperties) {
    id = run.getId();
    name = run.getName();
    project = run.getProjectGroup().getFullyQualifiedName();
    coveredLineCount = run.getCoveredLineCount();
    diffblueTestCount = run.getDiffblueTestCount();
    totalLineCount = run.getTotalLineCount();
    uploadWarnings = run.getUploadWarnings();
    this.reportsProperties = reportsProperties;

    // The links are added only after reportsProperties is set, because the dashboard link reads
    // it; the dashboard link is added first.
    add(getDashboardLink(run));
    add(getSelfLink(run));
  }

  private Link getSelfLink(Run run) {
    // methodOn returns a proxy that records the getRun call, so linkTo can build the URL from that
    // method's mapping without running it.
    RunController controller = WebMvcLinkBuilder.methodOn(RunController.class);
    return WebMvcLinkBuilder.linkTo(controller.getRun(run.getId())).withRel(IanaLinkRelations.SELF);
  }

  private Link getDashboardLink(Run run) {
    final Map<String, Object> params = new LinkedHashMap<>();
    params.put(RUN_ID_PARAMETER_NAME, run.getId());
    params.put(PROJECT_NAME_PARAMETER_NAME,  run.getProjectGroup().getFullyQualifiedName());
    // The configured URL is treated as a URI template, so {id} and {projectName} placeholders
    // receive the run's id and its fully qualified project name.
    return Link.of(reportsProperties.getUrl().toString()).expand(params)
      .withRel(DASHBOARD_RESOURCE_RELATION);
  }

  @Override
  public boolean equals(Object o) {
    // Equality and the hash use only the id, so two responses for the same run are equal whatever
    // their other fields hold.
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    UploadResponse that = (UploadResponse) o;
    return id == that.id;
  }

  @Override
  public int hashCode() {
    return Objects.hash(id);
  }
}
