/*
 * JPA entity for one coverage figure of a whole run. The type and value come from LineCoverage,
 * and each row links to its Run.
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
public class RunCoverage extends LineCoverage {

  /**
   * allocationSize 1 draws each id straight from run_coverage_pkey_seq, one value per insert.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "runCoverageSequence")
  @SequenceGenerator(name = "runCoverageSequence", sequenceName = "run_coverage_pkey_seq", allocationSize = 1)
  private long id;

  /**
   * The fetch is lazy, so loading a figure does not also load its Run.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  private Run run;

  // Required by JPA.
  public RunCoverage() {
  }

  public RunCoverage(LineCoverageType lineCoverageType, long value, Run run) {
    super(lineCoverageType, value);
    this.run = run;
  }
}
