/*
 * Checks the module model in two ways. A builder tree becomes a module whose multi-module flag
 * follows from its submodules, and the printer renders that tree with indentation. PluginUtils
 * must find a plugin version only when the group id and the artifact id both match.
 */
package com.zalviren.cover.buildsystem.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalviren.cover.buildsystem.util.PluginUtils;

import java.io.File;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class ProjectModuleTest {

    /**
     * Every module is located at /src/<name>, so the expected printout shows /src/core rather than
     * a path under the parent's folder.
     */
    private static DefaultProjectModuleBuilder module(String name) {
        return new DefaultProjectModuleBuilder().setName(name).setLocation(new File("/src/" + name));
    }

    @Test
    void buildsTheModuleTreeAndPrintsIt() {
        ProjectModule project = module("shop")
                .setSubModules(List.of(module("core").setParent("shop"), module("web").setParent("shop")))
                .build();

        assertTrue(project.isMultiModule());
        assertFalse(project.getSubModules().get(0).isMultiModule());
        // Each nesting level adds two spaces in front of the lines. The root prints no
        // ParentModuleName line because it sets no parent.
        assertEquals("ProjectModule: shop\n"
                        + "Location: /src/shop\n"
                        + "  ProjectModule: core\n"
                        + "  Location: /src/core\n"
                        + "  ParentModuleName: shop\n"
                        + "  ProjectModule: web\n"
                        + "  Location: /src/web\n"
                        + "  ParentModuleName: shop\n",
                new ProjectModulePrinter(project).print(""));
    }

    @Test
    void findsThePluginVersionOnlyForTheSameGroupAndArtifact() {
        Plugin jacoco = new DefaultPlugin("org.jacoco", "jacoco-maven-plugin", "0.8.8", null);
        Plugin surefire = new DefaultPlugin("org.apache.maven.plugins", "maven-surefire-plugin", "3.0.0", null);
        // surefire is listed before jacoco, so the lookup has to skip a plugin that does not match
        // rather than take the first one.
        ProjectModule project = module("shop").setActivePlugins(List.of(surefire, jacoco)).build();

        assertEquals(Optional.of("0.8.8"), PluginUtils.getPluginVersion("org.jacoco", "jacoco-maven-plugin", project));
        // The right group with another plugin's artifact id gives empty, so a match needs both
        // ids.
        assertEquals(Optional.empty(), PluginUtils.getPluginVersion("org.jacoco", "maven-surefire-plugin", project));
        // A module with no active plugins set gives empty rather than failing.
        assertEquals(Optional.empty(),
                PluginUtils.getPluginVersion("org.jacoco", "jacoco-maven-plugin", module("bare").build()));
    }
}
