/*
 * JPA entity for one coverage figure of a module in a run. LineCoverage supplies the type and
 * value columns, and the row points to its RunModule.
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
public class RunModuleCoverage extends LineCoverage {

  /**
   * Ids come from run_module_coverage_pkey_seq one at a time, because allocationSize is 1.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "runModuleCoverageSequence")
  @SequenceGenerator(name = "runModuleCoverageSequence", sequenceName = "run_module_coverage_pkey_seq", allocationSize = 1)
  private long id;

  /**
   * Many figures can share one RunModule; the lazy fetch defers loading it until it is accessed.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  private RunModule runModule;

  // Required by JPA.
  public RunModuleCoverage() {
  }

  public RunModuleCoverage(LineCoverageType lineCoverageType, long value, RunModule runModule) {
    super(lineCoverageType, value);
    this.runModule = runModule;
  }
}
