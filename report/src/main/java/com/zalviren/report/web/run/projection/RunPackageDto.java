/*
 * Immutable id and name of a run package, together with its classes as RunClassDto values.
 */
package com.zalviren.report.web.run.projection;

import java.util.List;

public class RunPackageDto {

  private final long id;
  private final String name;
  private final List<RunClassDto> runClasses;

  public RunPackageDto(long id, String name, List<RunClassDto> runClasses) {
    this.id = id;
    this.name = name;
    this.runClasses = runClasses;
  }

  public long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  /**
   * Returns the list that was passed to the constructor without copying it, so later changes to
   * that list show here.
   */
  public List<RunClassDto> getRunClasses() {
    return runClasses;
  }
}
