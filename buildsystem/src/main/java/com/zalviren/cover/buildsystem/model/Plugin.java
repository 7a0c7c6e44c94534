/*
 * Describes a plugin by group id, artefact id, version and class name, each possibly null.
 */
package com.zalviren.cover.buildsystem.model;

import javax.annotation.Nullable;

public interface Plugin {
    @Nullable
    String getGroupId();

    @Nullable
    String getArtefactId();

    @Nullable
    String getVersion();

    @Nullable
    String getPluginClassName();
}
