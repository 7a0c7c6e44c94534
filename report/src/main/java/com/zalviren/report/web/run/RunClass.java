/*
 * JPA entity for one class in a run, holding its methods and class-level coverage rows. Transient
 * fields carry data gathered while reading: JaCoCo line data, the name of the class whose source
 * file it shares, and a complete test count. calculateCounts folds the line tallies into the
 * inherited counters, and findMethod and getSourceFileClass resolve related entities by name.
 * Equality and hashing use the primitive id.
 */
package com.zalviren.report.web.run;

import com.zalviren.report.web.run.read.JacocoFilesMismatchException;
import com.zalviren.report.web.run.read.JacocoLines;
import com.zalviren.report.web.run.read.RunEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

@Entity
public class RunClass extends RunEntity {

  @Id
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "runClassSequence")
  @SequenceGenerator(name = "runClassSequence", sequenceName = "run_class_pkey_seq", allocationSize = 1)
  private long id;

  private String name;

  private String fullyQualifiedName;

  @ManyToOne(fetch = FetchType.LAZY)
  private RunPackage runPackage;

  @OneToMany(mappedBy = "runClass", cascade = CascadeType.ALL, orphanRemoval = true)
  private List<RunClassCoverage> coverages;

  @OneToMany(mappedBy = "runClass", cascade = CascadeType.ALL, orphanRemoval = true)
  private List<RunMethod> runMethods = new ArrayList<>();

  /**
   * The transient fields are not stored, so on entities loaded from the database they are null or
   * 0.
   */
  @Transient
  private JacocoLines jacocoLines;

  @Transient
  private String sourceFileClassName;

  @Transient
  private long completeTestCount;

  public RunClass() {
    this.coverages = new ArrayList<>();
  }

  public RunClass(String fullyQualifiedName) {
    // Derives the simple name after the last dot: "com.example.Foo" gives "Foo". With no dot,
    // lastIndexOf returns -1, so the whole string is kept.
    this(fullyQualifiedName.substring(fullyQualifiedName.lastIndexOf(".") + 1), fullyQualifiedName);
  }

  public RunClass(String name, String fullyQualifiedName) {
    this();
    this.name = name;
    this.fullyQualifiedName = fullyQualifiedName;
  }

  /**
   * Each counter is added to its current value, so calling this more than once accumulates. For
   * example, an existing 3 plus 5 JaCoCo lines gives 8. jacocoLines must be set first or this
   * throws NullPointerException.
   */
  public void calculateCounts() {
    this.setCountLinesCoveredByManualTestsOnly(
        this.jacocoLines.countLinesCoveredByManualTestsOnly() + this.getCountLinesCoveredByManualTestsOnly());
    this.setCountLinesCoveredByBothManualAndDiffblueTests(
        this.jacocoLines.countLinesCoveredByBothManualAndDiffblueTests()
            + this.getCountLinesCoveredByBothManualAndDiffblueTests());
    this.setCountLinesCoveredByDiffblueTestsOnly(
        this.jacocoLines.countLinesCoveredByDiffblueTestsOnly() + this.getCountLinesCoveredByDiffblueTestsOnly());
    this.setCountLinesNotCoveredByTests(this.jacocoLines.countLinesNotCoveredByTests() + this.getCountLinesNotCoveredByTests());
    this.setCountLines(this.jacocoLines.countLines() + this.getCountLines());
    this.setCountLinesCoveredByManualTests(this.jacocoLines.countLinesCoveredByManualTests() + this.getCountLinesCoveredByManualTests());
    this.setCountLinesCoveredByDiffblueTests(this.jacocoLines.countLinesCoveredByDiffblueTests() + this.getCountLinesCoveredByDiffblueTests());
    this.setCountLinesCoveredByEitherManualOrDiffblueTests(this.jacocoLines.countLinesCoveredByEitherManualOrDiffblueTests() + this.getCountLinesCoveredByEitherManualOrDiffblueTests());
    // The Diffblue test count is replaced rather than added, unlike the line counters above.
    this.setCountDiffblueTests(this.completeTestCount);
  }

  /**
   * Find the {@link RunMethod} with the given name and descriptor
   *
   * @param fullyQualifiedName The name of the desired {@link RunMethod}
   * @param descriptor         A description fully describing the desired {@link RunMethod}
   *
   * @return {@link RunMethod} found with the given name and descriptor
   *
   * @throws JacocoFilesMismatchException if {@link RunMethod} is not found
   */
  public RunMethod findMethod(String fullyQualifiedName, String descriptor) {
    // Both name and descriptor must match, so overloads are told apart. A miss throws rather than
    // returning an empty Optional as Run.findClass does.
    for (RunMethod runMethod : this.runMethods) {
      if (runMethod.getFullyQualifiedName().equals(fullyQualifiedName)
        && runMethod.getDescriptor().equals(descriptor)) {
        return runMethod;
      }
    }
    throw new JacocoFilesMismatchException(fullyQualifiedName, descriptor);
  }

  public String getPackageName() {
    // Keeps everything before the last dot: "com.example.Foo" gives "com.example". With no dot,
    // Math.max turns -1 into 0 and the result is "".
    return this.fullyQualifiedName.substring(0, Math.max(0, this.fullyQualifiedName.lastIndexOf(".")));
  }

  public RunClass getSourceFileClass() {
    // With no source file class name set, the class is its own source-file class. Otherwise
    // runPackage must be set, since the lookup goes through it.
    return this.sourceFileClassName == null
        ? this
        : this.getRunPackage().findClass(this.sourceFileClassName);
  }

  @Override
  public void addCoverage(LineCoverageType coverageType, long value) {
    this.coverages.add(new RunClassCoverage(coverageType, value, this));
  }

  public long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getFullyQualifiedName() {
    return fullyQualifiedName;
  }

  public List<RunClassCoverage> getCoverages() {
    return this.coverages;
  }

  public List<RunMethod> getRunMethods() {
    return runMethods;
  }

  /**
   * Each method gets a back-reference because RunMethod owns the association. A null list is
   * stored as is with nothing to link.
   */
  public void setRunMethods(List<RunMethod> runMethods) {
    this.runMethods = runMethods;
    if (this.runMethods != null) {
      this.runMethods.forEach(m -> m.setRunClass(this));
    }
  }

  public RunPackage getRunPackage() {
    return this.runPackage;
  }

  public void setRunPackage(RunPackage runPackage) {
    this.runPackage = runPackage;
  }

  public JacocoLines getJacocoLines() {
    return jacocoLines;
  }

  public void setJacocoLines(JacocoLines jacocoLines) {
    this.jacocoLines = jacocoLines;
  }

  public String getSourceFileClassName() {
    return this.sourceFileClassName;
  }

  public void setSourceFileClassName(String sourceFileClassName) {
    this.sourceFileClassName = sourceFileClassName;
  }

  public long getCompleteTestCount() {
    return this.completeTestCount;
  }

  public void setCompleteTestCount(long completeTestCount) {
    this.completeTestCount = completeTestCount;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RunClass runClass = (RunClass) o;
    return this.id == runClass.id;
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.id);
  }
}
