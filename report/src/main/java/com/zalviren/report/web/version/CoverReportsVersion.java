package com.zalviren.report.web.version;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * The version of Cover Reports whose database schema is installed.
 */
@Entity
public class CoverReportsVersion {

  /**
   * The version string is itself the primary key. UpgradeController reads the first row by id
   * order.
   */
  @Id
  private String id;

  // Required by JPA.
  public CoverReportsVersion() {
  }

  public CoverReportsVersion(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
