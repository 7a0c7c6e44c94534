/*
 * JPA entity for one coverage figure of a package in a run. LineCoverage supplies the type and
 * value columns, and the row points to its RunPackage.
 */
package com.zalviren.report.web.run;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;

@Entity
public class RunPackageCoverage extends LineCoverage {

  /**
   * Ids come from run_package_coverage_pkey_seq one at a time, because allocationSize is 1.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "runPackageCoverageSequence")
  @SequenceGenerator(name = "runPackageCoverageSequence", sequenceName = "run_package_coverage_pkey_seq", allocationSize = 1)
  private long id;

  /**
   * Many figures can share one RunPackage; the lazy fetch defers loading it until it is accessed.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  private RunPackage runPackage;

  // Required by JPA.
  public RunPackageCoverage() {
  }

  public RunPackageCoverage(LineCoverageType lineCoverageType, long value, RunPackage runPackage) {
    super(lineCoverageType, value);
    this.runPackage = runPackage;
  }
}
