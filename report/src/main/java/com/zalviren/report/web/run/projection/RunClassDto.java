/*
 * Immutable id and name of a run class, as listed inside RunPackageDto.
 */
package com.zalviren.report.web.run.projection;

public class RunClassDto {

  private final long id;
  private final String name;

  public RunClassDto(long id, String name) {
    this.id = id;
    this.name = name;
  }

  public long getId() {
    return id;
  }

  public String getName() {
    return name;
  }
}
