/*
 * JPA entity at the root of one uploaded run. It owns its modules and coverage rows through
 * cascading, orphan-removing collections, belongs to a ProjectGroup, and stores summary counts.
 * Reading code builds the tree with addModule and addCoverage, resolves classes and packages with
 * the module-package-class walk, and calls finaliseCounts to copy inherited counters into the
 * persisted totals. Identity is the id, which AssignedSequenceStyleGenerator keeps when it is set
 * before saving.
 */
package com.zalviren.report.web.run;

import com.zalviren.report.web.project.ProjectGroup;
import com.zalviren.report.web.run.read.JacocoFilesMismatchException;
import com.zalviren.report.web.run.read.RunEntity;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

/**
 * Holds all entities for a single diffblue run upload.
 */
@Entity
@EntityListeners(AuditingEntityListener.class)
public class Run extends RunEntity {

  /**
   * Keeps an already assigned id, otherwise takes the next value of the sequence.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "runSequence")
  @GenericGenerator(name = "runSequence",
      strategy = "com.zalviren.report.web.run.AssignedSequenceStyleGenerator",
      parameters = {@Parameter(name = "sequence_name", value = "run_pkey_seq")})
  private Long id;

  /**
   * Optimistic-locking counter maintained by JPA, so an update based on a stale copy fails instead
   * of overwriting.
   */
  @Version
  private Integer version;

  @Nullable
  private String name;
  
  @Deprecated
  @Nullable
  private String project;

  @OneToMany(mappedBy = "run", cascade = CascadeType.ALL, orphanRemoval = true)
  private List<RunCoverage> coverages;

  @OneToMany(mappedBy = "run", cascade = CascadeType.ALL, orphanRemoval = true)
  private List<RunModule> runModules;

  /**
   * finaliseCounts always sets this to 0.
   */
  private long riskIndex;

  private long diffblueTestCount;

  private long totalLineCount;

  private long coveredLineCount;

  private Instant createdDate;

  private Instant commitDate;

  @LastModifiedDate
  private Instant lastModifiedDate;

  /**
   * Boxed, so a row can hold null. The constructor starts it at false.
   */
  private Boolean dcoverFileIncluded;

  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "project_group_id", referencedColumnName = "id", unique = true)
  private ProjectGroup projectGroup;

  /**
   * Not persisted, and only the main constructor initialises it. Runs loaded from the database
   * have null here until setUploadWarnings is called.
   */
  @Transient
  private List<Exception> uploadWarnings;

  // Required by JPA.
  public Run() {
  }

  /**
   * projectGroup must be non-null, because addRun is called on it. Collections are created before
   * that call.
   */
  public Run(String name, ProjectGroup projectGroup, @Nullable Instant commitDate) {
    this.name = name;
    this.runModules = new ArrayList<>();
    this.coverages = new ArrayList<>();
    this.createdDate = Instant.now();
    // Example: with no commit date, both dates get the same Instant.now() value.
    this.commitDate = commitDate == null ? createdDate : commitDate;
    this.dcoverFileIncluded = false;
    this.uploadWarnings = new ArrayList<>();
    projectGroup.addRun(this);
  }

  /**
   * RunModule owns the association (mappedBy = "run"), so setRun is what makes the module row
   * reference this run. Adding to the list alone would not link it.
   */
  public void addModule(RunModule runModule) {
    this.runModules.add(runModule);
    runModule.setRun(this);
  }

  /**
   * Find the {@link RunClass} with the given name
   *
   * <p>Let the client deal with an empty result</p>
   *
   * @param fullyQualifiedName The name of the desired {@link RunClass}
   * @return {@link RunClass} found with the class name
   */
  public Optional<RunClass> findClass(String fullyQualifiedName) {
    // Depth-first over modules, packages and classes, returning the first exact match. If two
    // modules hold the same class name, only the earlier one is found.
    for (RunModule runModule : getRunModules()) {
      for (RunPackage runPackage : runModule.getPackages()) {
        for (RunClass runClass : runPackage.getClasses()) {
          if (runClass.getFullyQualifiedName().equals(fullyQualifiedName)) {
            return Optional.of(runClass);
          }
        }
      }
    }
    return Optional.empty();
  }

  /**
   * Find the {@link RunClass} with the given name, failing if there is none.
   *
   * @param fullyQualifiedName The name of the desired {@link RunClass}
   * @return {@link RunClass} found with the class name
   * @throws JacocoFilesMismatchException if {@link RunClass} is not found
   */
  public RunClass findClassOrFail(String fullyQualifiedName) {
    return findClass(fullyQualifiedName)
        .orElseThrow(() -> new JacocoFilesMismatchException(fullyQualifiedName));
  }

  /**
   * Find the {@link RunPackage} with the given name
   *
   * @param packageName The name of the desired {@link RunPackage}
   * @return {@link RunPackage} found with the given name
   */
  public Optional<RunPackage> findPackage(String packageName) {
    for (RunModule runModule : getRunModules()) {
      for (RunPackage runPackage : runModule.getPackages()) {
        // packageName must be non-null, since equals is called on it. A package with a null name
        // just never matches.
        if (packageName.equals(runPackage.getName())) {
          return Optional.of(runPackage);
        }
      }
    }
    return Optional.empty();
  }

  public RunModule getFirstModule() {
    // Throws IndexOutOfBoundsException when the run has no modules.
    return this.getRunModules().get(0);
  }

  /**
   * Call this after the inherited counters are fully accumulated and before saving, because it
   * copies their values at call time.
   */
  public void finaliseCounts() {
    this.diffblueTestCount = this.getCountDiffblueTests();
    this.coveredLineCount = this.getCountLinesCoveredByEitherManualOrDiffblueTests();
    this.totalLineCount = this.getCountLines();
    this.riskIndex = 0L;
  }

  @Override
  public void addCoverage(LineCoverageType coverageType, long value) {
    this.coverages.add(new RunCoverage(coverageType, value, this));
  }

  public Long getId() {
    return this.id;
  }

  /**
   * Setting an id before saving keeps it, because the id generator only draws from the sequence
   * when the id is null.
   */
  public void setId(long id) {
    this.id = id;
  }

  @Nullable
  public String getName() {
    return this.name;
  }

  @Nullable
  public String getProject() {
    return this.project;
  }

  public long getRiskIndex() {
    return riskIndex;
  }

  public long getDiffblueTestCount() {
    return diffblueTestCount;
  }

  public long getTotalLineCount() {
    return totalLineCount;
  }

  public long getCoveredLineCount() {
    return coveredLineCount;
  }

  public Instant getCreatedDate() {
    return createdDate;
  }

  public void setCreatedDate(Instant createdDate) {
    this.createdDate = createdDate;
  }

  public Instant getCommitDate() {
    return commitDate;
  }

  public void setCommitDate(Instant commitDate) {
    this.commitDate = commitDate;
  }

  public Instant getLastModifiedDate() {
    return lastModifiedDate;
  }

  public Boolean getDcoverFileIncluded() {
    return dcoverFileIncluded;
  }

  public void setDcoverFileIncluded(Boolean dcoverFileIncluded) {
    this.dcoverFileIncluded = dcoverFileIncluded;
  }

  public List<RunCoverage> getCoverages() {
    return coverages;
  }

  public List<RunModule> getRunModules() {
    return runModules;
  }

  public ProjectGroup getProjectGroup() {
    return projectGroup;
  }

  public void setProjectGroup(ProjectGroup projectGroup) {
    this.projectGroup = projectGroup;
  }

  public void setUploadWarnings(List<Exception> e) {
    this.uploadWarnings = e;
  }

  public List<Exception> getUploadWarnings() {
    return this.uploadWarnings;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Run run = (Run) o;
    // A run with a null id equals only itself. All such runs share the hash Objects.hash(null),
    // which is 31.
    return id != null && id.equals(run.id);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id);
  }
}
