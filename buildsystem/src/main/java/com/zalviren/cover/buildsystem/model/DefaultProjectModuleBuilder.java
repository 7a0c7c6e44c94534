/*
 * Mutable, fluent builder that gathers a module's settings one setter at a time and turns them
 * into an immutable DefaultProjectModule. Children are held as further builders and are converted
 * only when build runs, recursing down the tree so each child is built before its parent. Every
 * setter stores its argument by reference and returns this, so calls can be chained. Any value
 * never set stays null.
 */
package com.zalviren.cover.buildsystem.model;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class DefaultProjectModuleBuilder {

    @Nullable
    private List<String> junitReportDirectories;
    @Nullable
    private List<String> jacocoReportDirectories;
    /**
     * Passed to the constructor's runtimeClasspath parameter and later exposed by getClasspath.
     */
    @Nullable
    private List<File> runtimeClasspath;
    @Nullable
    private String javaComplianceLevel;
    @Nullable
    private List<File> productionSourceDirectories;
    @Nullable
    private List<File> testSourceDirectories;
    @Nullable
    private File productionClasses;
    @Nullable
    private File testClasses;
    @Nullable
    private List<Plugin> activePlugins;
    @Nullable
    private String buildSystemVersion;
    @Nullable
    private String encoding;
    @Nullable
    private String buildSystemName;
    /**
     * Kept as builders rather than modules, so the children can still change until build is
     * called.
     */
    @Nullable
    private List<DefaultProjectModuleBuilder> subModules;
    @Nullable
    private String name;
    @Nullable
    private String parent;
    @Nullable
    private File location;

    public DefaultProjectModuleBuilder setJunitReportDirectories(@Nullable List<String> junitReportDirectories) {
        this.junitReportDirectories = junitReportDirectories;
        return this;
    }

    public DefaultProjectModuleBuilder setJacocoReportDirectories(@Nullable List<String> jacocoReportDirectories) {
        this.jacocoReportDirectories = jacocoReportDirectories;
        return this;
    }

    public DefaultProjectModuleBuilder setRuntimeClasspath(@Nullable List<File> runtimeClasspath) {
        this.runtimeClasspath = runtimeClasspath;
        return this;
    }

    public DefaultProjectModuleBuilder setJavaComplianceLevel(@Nullable String javaComplianceLevel) {
        this.javaComplianceLevel = javaComplianceLevel;
        return this;
    }

    public DefaultProjectModuleBuilder setProductionSourceDirectories(@Nullable List<File> productionSourceDirectories) {
        this.productionSourceDirectories = productionSourceDirectories;
        return this;
    }

    public DefaultProjectModuleBuilder setTestSourceDirectories(@Nullable List<File> testSourceDirectories) {
        this.testSourceDirectories = testSourceDirectories;
        return this;
    }

    public DefaultProjectModuleBuilder setProductionClasses(@Nullable File productionClasses) {
        this.productionClasses = productionClasses;
        return this;
    }

    public DefaultProjectModuleBuilder setTestClasses(@Nullable File testClasses) {
        this.testClasses = testClasses;
        return this;
    }

    public DefaultProjectModuleBuilder setActivePlugins(@Nullable List<Plugin> activePlugins) {
        this.activePlugins = activePlugins;
        return this;
    }

    public DefaultProjectModuleBuilder setBuildSystemVersion(@Nullable String buildSystemVersion) {
        this.buildSystemVersion = buildSystemVersion;
        return this;
    }

    public DefaultProjectModuleBuilder setEncoding(@Nullable String encoding) {
        this.encoding = encoding;
        return this;
    }

    public DefaultProjectModuleBuilder setBuildSystemName(@Nullable String buildSystemName) {
        this.buildSystemName = buildSystemName;
        return this;
    }

    /**
     * Stores the list itself, so builders added to it or changed before build are reflected in the
     * result.
     */
    public DefaultProjectModuleBuilder setSubModules(@Nullable List<DefaultProjectModuleBuilder> subModules) {
        this.subModules = subModules;
        return this;
    }

    public DefaultProjectModuleBuilder setName(@Nullable String name) {
        this.name = name;
        return this;
    }

    public DefaultProjectModuleBuilder setParent(@Nullable String parent) {
        this.parent = parent;
        return this;
    }

    public DefaultProjectModuleBuilder setLocation(@Nullable File location) {
        this.location = location;
        return this;
    }

    /**
     * The only getter on the builder, letting callers read the parent name before building.
     */
    @Nullable
    public String getParent() {
        return parent;
    }

    /**
     * Builds the children depth first, then this module. A null child list becomes an empty list,
     * so a module built here never returns null from getSubModules. For example, two child
     * builders with no children of their own yield a module holding two modules, each with an
     * empty child list. Each call creates new module objects, but the lists and File values are
     * shared with the builder.
     */
    public DefaultProjectModule build() {
        List<ProjectModule> subModules = this.subModules == null ?
                                         Collections.emptyList() :
                this.subModules
                    .stream()
                    .map(DefaultProjectModuleBuilder::build)
                    .collect(Collectors.toList());

        // Arguments follow the constructor's order, in which encoding comes before
        // buildSystemName.
        return new DefaultProjectModule(junitReportDirectories,
                jacocoReportDirectories,
                runtimeClasspath,
                javaComplianceLevel,
                productionSourceDirectories,
                testSourceDirectories,
                productionClasses,
                testClasses,
                activePlugins,
                buildSystemVersion,
                encoding,
                buildSystemName,
                subModules,
                name,
                parent,
                location);
    }
}
