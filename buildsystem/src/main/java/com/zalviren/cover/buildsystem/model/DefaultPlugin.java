/*
 * Immutable, serializable holder for a plugin's group id, artefact id, version and class name, any
 * of which may be null. It only stores the values the constructor receives and returns them.
 */
package com.zalviren.cover.buildsystem.model;

import java.io.Serializable;

import javax.annotation.Nullable;

/**
 * Has no equals or hashCode override, so instances compare by identity.
 */
public class DefaultPlugin implements Plugin, Serializable {

    @Nullable
    private final String groupId;
    @Nullable
    private final String artefactId;
    @Nullable
    private final String version;
    @Nullable
    private final String pluginClassName;

    public DefaultPlugin(@Nullable String groupId, @Nullable String artefactId, @Nullable String version, @Nullable String pluginClassName) {
        this.groupId = groupId;
        this.artefactId = artefactId;
        this.version = version;
        this.pluginClassName = pluginClassName;
    }

    @Override
    @Nullable
    public String getGroupId() {
        return groupId;
    }

    @Override
    @Nullable
    public String getArtefactId() {
        return artefactId;
    }

    @Override
    @Nullable
    public String getVersion() {
        return version;
    }

    @Override
    @Nullable
    public String getPluginClassName() {
        return pluginClassName;
    }

    /**
     * A null value prints as the text null inside the quotes, for example version='null'.
     */
    @Override
    public String toString() {
        return "Plugin{" +
                "groupId='" + groupId + '\'' +
                ", artefactId='" + artefactId + '\'' +
                ", version='" + version + '\'' +
                ", pluginClassName='" + pluginClassName + '\'' +
                '}';
    }
}
