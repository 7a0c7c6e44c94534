/*
 * Finds a plugin's version in a project module by matching its group and artifact id.
 */
package com.zalviren.cover.buildsystem.util;

import com.zalviren.cover.buildsystem.model.Plugin;
import com.zalviren.cover.buildsystem.model.ProjectModule;

import java.util.List;
import java.util.Optional;

public class PluginUtils {

  private PluginUtils() {}

  public static Optional<String> getPluginVersion(String groupId, String artifactId, ProjectModule model) {
    List<Plugin> plugins = model.getPlugins();

    // A null or empty plugin list gives an empty result instead of failing.
    if (plugins == null || plugins.isEmpty()) {
      return Optional.empty();
    }

    // The first match wins, and a null version also gives empty.
    return plugins.stream()
        .filter(plugin -> groupId.equals(plugin.getGroupId()))
        .filter(plugin -> artifactId.equals(plugin.getArtefactId()))
        .findFirst()
    .map(Plugin::getVersion);
  }
}
