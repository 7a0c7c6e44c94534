package com.zalviren.report.web.upload;

import javax.annotation.Nullable;

/**
 * Event that signals that we have received and saved an uploaded run.
 */
public class UploadCompleteEvent {

  @Nullable
  private final String projectName;
  @Nullable
  private final String runName;

  /**
   * Either name is null when the request omitted the project or group_name parameter.
   */
  public UploadCompleteEvent(@Nullable String projectName, @Nullable String runName) {
    this.projectName = projectName;
    this.runName = runName;
  }

  @Nullable
  public String getProjectName() {
    return projectName;
  }

  @Nullable
  public String getRunName() {
    return runName;
  }
}
