/*
 * Immutable, serializable description of one build module: its sources, compiled class
 * directories, classpath, report directories, plugins, build system name and version, encoding,
 * and a tree of child modules. Every value may be null and is stored exactly as passed to the
 * constructor, usually by DefaultProjectModuleBuilder, which builds the children first. Getters
 * return the stored references directly. Equality and hashing cover all sixteen fields and recurse
 * into the child modules.
 */
package com.zalviren.cover.buildsystem.model;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class DefaultProjectModule implements ProjectModule, Serializable {
    @Nullable
    private final List<String> junitReportDirectories;
    @Nullable
    private final List<String> jacocoReportDirectories;
    /**
     * Filled from the runtimeClasspath constructor argument and exposed by getClasspath.
     */
    @Nullable
    private final List<File> classpath;
    @Nullable
    private final String javaComplianceLevel;
    @Nullable
    private final List<File> productionSourceDirectories;
    @Nullable
    private final List<File> testSourceDirectories;
    @Nullable
    private final File productionClasses;
    @Nullable
    private final File testClasses;
    @Nullable
    private final List<Plugin> activePlugins;
    /**
     * Returned by getVersion, so that getter reports the build system's version rather than
     * anything about the module itself.
     */
    @Nullable
    private final String buildSystemVersion;
    /**
     * Returned by getName; the module's own name lives in the name field and is read through
     * getModuleName.
     */
    @Nullable
    private final String buildSystemName;
    @Nullable
    private final String encoding;
    /**
     * Child modules, each a full ProjectModule, forming a tree; to isMultiModule, null and empty
     * both mean there are no children.
     */
    @Nullable
    private final List<ProjectModule> subModules;
    @Nullable
    private final String name;
    /**
     * The parent is kept only as a name string, not as a reference to a module object.
     */
    @Nullable
    private final String parent;
    @Nullable
    private final File location;

    /**
     * Parameter order matters: encoding comes before buildSystemName, unlike in the field
     * declarations. Both are strings, so passing them the wrong way round still compiles.
     */
    public DefaultProjectModule(@Nullable List<String> junitReportDirectories,
                                @Nullable List<String> jacocoReportDirectories,
                                @Nullable List<File> runtimeClasspath,
                                @Nullable String javaComplianceLevel,
                                @Nullable List<File> productionSourceDirectories,
                                @Nullable List<File> testSourceDirectories,
                                @Nullable File productionClasses,
                                @Nullable File testClasses,
                                @Nullable List<Plugin> activePlugins,
                                @Nullable String buildSystemVersion,
                                @Nullable String encoding,
                                @Nullable String buildSystemName,
                                @Nullable List<ProjectModule> subModules,
                                @Nullable String name,
                                @Nullable String parent,
                                @Nullable File location) {
        this.junitReportDirectories = junitReportDirectories;
        this.jacocoReportDirectories = jacocoReportDirectories;
        this.classpath = runtimeClasspath;
        this.javaComplianceLevel = javaComplianceLevel;
        this.productionSourceDirectories = productionSourceDirectories;
        this.testSourceDirectories = testSourceDirectories;
        this.productionClasses = productionClasses;
        this.testClasses = testClasses;
        this.activePlugins = activePlugins;
        this.buildSystemVersion = buildSystemVersion;
        this.encoding = encoding;
        this.buildSystemName = buildSystemName;
        this.subModules = subModules;
        this.name = name;
        this.parent = parent;
        this.location = location;
    }

    /**
     * Returns the stored list itself; the wildcard type lets callers read the children as
     * ProjectModule.
     */
    @Nullable
    @Override
    public List<? extends ProjectModule> getSubModules() {
        return subModules;
    }

    @Override
    @Nullable
    public String getModuleName() {
        return name;
    }

    @Override
    @Nullable
    public String getParentModuleName() {
        return parent;
    }

    @Override
    @Nullable
    public File getLocation() {
        return location;
    }


    /**
     * Report locations are plain strings, while the source directories are File objects.
     */
    @Override
    @Nullable
    public List<String> getJunitReport() {
        return junitReportDirectories;
    }

    @Override
    @Nullable
    public List<String> getJacocoReport() {
        return jacocoReportDirectories;
    }

    @Override
    @Nullable
    public List<File> getClasspath() {
        return classpath;
    }

    @Override
    @Nullable
    public String getComplianceLevel() {
        return javaComplianceLevel;
    }

    @Override
    @Nullable
    public List<File> getProductionSources() {
        return productionSourceDirectories;
    }

    @Override
    @Nullable
    public List<File> getTestSources() {
        return testSourceDirectories;
    }

    @Override
    @Nullable
    public File getProductionClasses() {
        return productionClasses;
    }

    @Override
    @Nullable
    public File getTestClasses() {
        return testClasses;
    }

    @Override
    @Nullable
    public List<Plugin> getPlugins() {
        return activePlugins;
    }

    @Override
    @Nullable
    public String getVersion() {
        return buildSystemVersion;
    }

    /**
     * Returns the build system name, not the module name reported by getModuleName.
     */
    @Override
    @Nullable
    public String getName() {
        return buildSystemName;
    }

    @Override
    @Nullable
    public String getEncoding() {
        return encoding;
    }

    /**
     * Each child is rendered by its own toString and the results are joined with commas, so nested
     * modules expand recursively; a null list prints as null.
     */
    @Override
    public String toString() {
        return "DefaultProjectModule{" +
                "junitReportDirectories=" + junitReportDirectories +
                ", jacocoReportDirectories=" + jacocoReportDirectories +
                ", classpath=" + classpath +
                ", javaComplianceLevel='" + javaComplianceLevel + '\'' +
                ", productionSourceDirectories=" + productionSourceDirectories +
                ", testSourceDirectories=" + testSourceDirectories +
                ", productionClasses=" + productionClasses +
                ", testClasses=" + testClasses +
                ", activePlugins=" + activePlugins +
                ", buildSystemVersion='" + buildSystemVersion + '\'' +
                ", buildSystemName='" + buildSystemName + '\'' +
                ", encoding='" + encoding + '\'' +
                ", subModules="
                    + (subModules == null ? null
                        : subModules.stream().map(Object::toString).collect(Collectors.joining(", "))) +
                ", name='" + name + '\'' +
                ", parent='" + parent + '\'' +
                ", location=" + location +
                '}';
    }

    /**
     * Compares all sixteen fields. Where getters are used, they return the same fields directly,
     * so mixing getters with field access changes nothing. List fields compare element by element,
     * so child modules are compared recursively by this same method. The instanceof check lets an
     * instance of a subclass equal a plain one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DefaultProjectModule)) return false;
        DefaultProjectModule that = (DefaultProjectModule) o;
        return Objects.equals(junitReportDirectories, that.junitReportDirectories) &&
                Objects.equals(jacocoReportDirectories, that.jacocoReportDirectories) &&
                Objects.equals(getClasspath(), that.getClasspath()) &&
                Objects.equals(javaComplianceLevel, that.javaComplianceLevel) &&
                Objects.equals(productionSourceDirectories, that.productionSourceDirectories) &&
                Objects.equals(testSourceDirectories, that.testSourceDirectories) &&
                Objects.equals(getProductionClasses(), that.getProductionClasses()) &&
                Objects.equals(getTestClasses(), that.getTestClasses()) &&
                Objects.equals(activePlugins, that.activePlugins) &&
                Objects.equals(buildSystemVersion, that.buildSystemVersion) &&
                Objects.equals(buildSystemName, that.buildSystemName) &&
                Objects.equals(getEncoding(), that.getEncoding()) &&
                Objects.equals(getSubModules(), that.getSubModules()) &&
                Objects.equals(getModuleName(), that.getModuleName()) &&
                Objects.equals(parent, that.parent) &&
                Objects.equals(getLocation(), that.getLocation());
    }

    /**
     * Hashes the same sixteen values that equals compares, so equal modules hash equally; child
     * lists hash recursively.
     */
    @Override
    public int hashCode() {
        return Objects.hash(junitReportDirectories,
                jacocoReportDirectories,
                getClasspath(),
                javaComplianceLevel,
                productionSourceDirectories,
                testSourceDirectories,
                getProductionClasses(),
                getTestClasses(),
                activePlugins,
                buildSystemVersion,
                buildSystemName,
                getEncoding(),
                getSubModules(),
                getModuleName(),
                parent,
                getLocation());
    }
}
