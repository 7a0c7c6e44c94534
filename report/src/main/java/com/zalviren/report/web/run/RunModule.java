/*
 * Persists one module of a run and sits between a Run and its RunPackage children. The run link is
 * loaded lazily, while coverage rows and packages are owned lists that cascade every operation and
 * delete rows dropped from the lists. Both lists are mapped by runModule, so the constructors and
 * addPackage set that back-reference on each package. Coverage values arrive through addCoverage,
 * one RunModuleCoverage row per call.
 */
package com.zalviren.report.web.run;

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
public class RunModule extends RunEntity {

    /**
     * With allocationSize 1, each new module takes its own value from run_module_pkey_seq on
     * insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "runModuleSequence")
    @SequenceGenerator(name = "runModuleSequence", sequenceName = "run_module_pkey_seq",
            allocationSize = 1)
    private long id;

    private String name;

    @ManyToOne(fetch = FetchType.LAZY)
    private Run run;

    @OneToMany(
            mappedBy = "runModule",
            cascade = CascadeType.ALL,
            orphanRemoval = true
    )
    private List<RunModuleCoverage> coverages;

    @OneToMany(
            mappedBy = "runModule",
            cascade = CascadeType.ALL,
            orphanRemoval = true
    )
    private List<RunPackage> packages = new ArrayList<>();

    public RunModule() {
        coverages = new ArrayList<>();
    }
    
    /**
     * The given list itself becomes the packages collection, not a copy. A null list leaves the
     * empty list from the field initializer.
     */
    public RunModule(String name, List<RunPackage> packages) {
        this();
        this.name = name;
        if (packages != null) {
            this.packages = packages;
            this.packages.forEach(p -> p.setRunModule(this));
        }
    }

    @Override
    public void addCoverage(LineCoverageType coverageType, long value) {
        coverages.add(new RunModuleCoverage(coverageType, value, this));
    }

    /**
     * Both sides are set because the package's runModule field is what the mapped-by relation
     * stores.
     */
    public void addPackage(RunPackage runPackage) {
        packages.add(runPackage);
        runPackage.setRunModule(this);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<RunModuleCoverage> getCoverages() {
        return coverages;
    }

    public List<RunPackage> getPackages() {
        return packages;
    }

    public Run getRun() {
        return run;
    }

    public void setRun(Run run) {
        this.run = run;
    }

    /**
     * Two modules are equal only with the exact same class and the same id. hashCode hashes that
     * same id, so the two methods agree.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RunModule runModule = (RunModule) o;
        return this.id == runModule.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id);
    }
}
