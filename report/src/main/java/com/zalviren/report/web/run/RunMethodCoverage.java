/*
 * JPA entity for one coverage figure of a method in a run. LineCoverage supplies the type and
 * value columns, and the row points to its RunMethod.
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
public class RunMethodCoverage extends LineCoverage {

  /**
   * Ids come from run_method_coverage_pkey_seq one at a time, because allocationSize is 1.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "runMethodCoverageSequence")
  @SequenceGenerator(name = "runMethodCoverageSequence", sequenceName = "run_method_coverage_pkey_seq", allocationSize = 1)
  private long id;

  /**
   * Many figures can share one RunMethod; the lazy fetch defers loading it until it is accessed.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  private RunMethod runMethod;

  // Required by JPA.
  public RunMethodCoverage() {
  }

  public RunMethodCoverage(LineCoverageType lineCoverageType, long value, RunMethod runMethod) {
    super(lineCoverageType, value);
    this.runMethod = runMethod;
  }
}
