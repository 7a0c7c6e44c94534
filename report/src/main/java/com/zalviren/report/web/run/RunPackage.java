/*
 * Persists one package of a run module and owns the class records and package-level coverage rows
 * beneath it. Both child lists cascade all operations with orphan removal and are mapped by
 * runPackage, so the constructors and addClass set that back-reference on each class. findClass
 * locates a class by its fully qualified name and fails with JacocoFilesMismatchException when the
 * package lacks it. The repository queries read these rows back by package id or by module id.
 */
package com.zalviren.report.web.run;

import com.zalviren.report.web.run.read.JacocoFilesMismatchException;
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

@Entity
public class RunPackage extends RunEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "runPackageSequence")
    @SequenceGenerator(name = "runPackageSequence", sequenceName = "run_package_pkey_seq",
            allocationSize = 1)
    private long id;

    private String name;

    @ManyToOne(fetch = FetchType.LAZY)
    private RunModule runModule;

    @OneToMany(
            mappedBy = "runPackage",
            cascade = CascadeType.ALL,
            orphanRemoval = true
    )
    private List<RunPackageCoverage> coverages;

    @OneToMany(
            mappedBy = "runPackage",
            cascade = CascadeType.ALL,
            orphanRemoval = true
    )
    private List<RunClass> classes = new ArrayList<>();

    public RunPackage() {
        this.coverages = new ArrayList<>();
    }
    
    public RunPackage(String name) {
        this();
        this.name = name;
    }

    /**
     * Adopts the passed list itself as the class collection and points each class at this package.
     * A null list keeps the empty list from the field initializer.
     */
    public RunPackage(String name, List<RunClass> classes) {
        this(name);
        if (classes != null) {
            this.classes = classes;
            this.classes.forEach(c -> c.setRunPackage(this));
        }
    }

    /**
     * The back-reference is set before the class joins the list, because the class's runPackage
     * field is what the mapped-by relation persists.
     */
    public void addClass(RunClass runClass) {
        runClass.setRunPackage(this);
        this.classes.add(runClass);
    }

    /**
     * Scans the classes in list order and returns the first exact, case-sensitive name match. An
     * empty list or no match throws rather than returning null, so callers never get null back.
     */
    public RunClass findClass(String fullyQualifiedName) {
        for (RunClass c : getClasses()) {
            if (c.getFullyQualifiedName().equals(fullyQualifiedName)) {
                return c;
            }
        }
        throw new JacocoFilesMismatchException(fullyQualifiedName);
    }

    @Override
    public void addCoverage(LineCoverageType coverageType, long value) {
        coverages.add(new RunPackageCoverage(coverageType, value, this));
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<RunPackageCoverage> getCoverages() {
        return coverages;
    }

    public List<RunClass> getClasses() {
        return classes;
    }

    public RunModule getRunModule() {
        return runModule;
    }

    public void setRunModule(RunModule runModule) {
        this.runModule = runModule;
    }

    /**
     * Two packages are equal only with the same class and the same id, which matches the id-only
     * hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RunPackage that = (RunPackage) o;
        return this.id == that.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id);
    }
}
