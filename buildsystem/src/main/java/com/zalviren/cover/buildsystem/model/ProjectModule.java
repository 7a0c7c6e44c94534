/*
 * Read-only view of a build module and its child modules; any value may be null.
 */
package com.zalviren.cover.buildsystem.model;

import java.io.File;
import java.util.List;

import javax.annotation.Nullable;

public interface ProjectModule {

    @Nullable
    List<? extends ProjectModule> getSubModules();

    @Nullable
    String getModuleName();

    @Nullable
    String getParentModuleName();

    @Nullable
    File getLocation();

    @Nullable
    List<String> getJunitReport();

    @Nullable
    List<String> getJacocoReport();

    @Nullable
    List<File> getClasspath();

    @Nullable
    String getComplianceLevel();

    @Nullable
    List<File> getProductionSources();

    @Nullable
    List<File> getTestSources();

    @Nullable
    File getProductionClasses();

    @Nullable
    File getTestClasses();

    @Nullable
    List<Plugin> getPlugins();

    @Nullable
    String getVersion();

    @Nullable
    String getName();

    @Nullable
    String getEncoding();

    /**
     * True only when the child list is non-null and non-empty, so an empty list gives false.
     * getSubModules is called twice, so it has to return the same list on both calls.
     */
    default boolean isMultiModule() {
        return getSubModules() != null && !getSubModules().isEmpty();
    }
}
