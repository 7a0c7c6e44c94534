/*
 * JPA entity for one coverage figure of a run class. The type and value columns come from
 * LineCoverage, and each row links to its RunClass.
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
public class RunClassCoverage extends LineCoverage {

  /**
   * With allocationSize 1, each insert takes the next value of run_class_coverage_pkey_seq, and no
   * block of ids is held in memory.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "runClassCoverageSequence")
  @SequenceGenerator(name = "runClassCoverageSequence", sequenceName = "run_class_coverage_pkey_seq", allocationSize = 1)
  private long id;

  /**
   * Many figures can point to one RunClass; the lazy fetch loads it only when it is accessed.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  private RunClass runClass;

  // Required by JPA.
  public RunClassCoverage() {
  }

  public RunClassCoverage(LineCoverageType lineCoverageType, long value, RunClass runClass) {
    super(lineCoverageType, value);
    this.runClass = runClass;
  }
}
