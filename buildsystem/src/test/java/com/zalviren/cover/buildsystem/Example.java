/*
 * Runs a small demonstration: it builds a module tree of one parent and one submodule with one
 * active plugin, prints the tree, and looks up that plugin's version. It then writes an event
 * message to JSON with the shared mapper and reads it back as the interface type.
 */
package com.zalviren.cover.buildsystem;

import com.zalviren.cover.buildsystem.model.DefaultEventMessage;
import com.zalviren.cover.buildsystem.model.DefaultPlugin;
import com.zalviren.cover.buildsystem.model.DefaultProjectModuleBuilder;
import com.zalviren.cover.buildsystem.model.EventMessage;
import com.zalviren.cover.buildsystem.model.ProjectModule;
import com.zalviren.cover.buildsystem.model.ProjectModulePrinter;
import com.zalviren.cover.buildsystem.model.State;
import com.zalviren.cover.buildsystem.serialization.Utils;
import com.zalviren.cover.buildsystem.util.PluginUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.List;

/**
 * Builds a project with one submodule, prints it, looks up a plugin version and sends an event message
 * through its JSON form.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // The submodule list holds builders, not built modules, and the submodule names its parent
        // by the name string "shop"; the only build() call is the one on the parent.
        ProjectModule project = new DefaultProjectModuleBuilder()
                .setName("shop")
                .setLocation(new File("/src/shop"))
                .setActivePlugins(List.of(new DefaultPlugin("org.jacoco", "jacoco-maven-plugin", "0.8.8", null)))
                .setSubModules(List.of(new DefaultProjectModuleBuilder()
                        .setName("shop-core")
                        .setParent("shop")
                        .setLocation(new File("/src/shop/core"))))
                .build();
        System.out.print(new ProjectModulePrinter(project).print(""));
        // orElse("none") prints a placeholder when no active plugin has both that group id and
        // that artifact id.
        System.out.println("JaCoCo plugin version: "
                + PluginUtils.getPluginVersion("org.jacoco", "jacoco-maven-plugin", project).orElse("none"));

        ObjectMapper mapper = Utils.createObjectMapper();
        String json = mapper.writeValueAsString(new DefaultEventMessage("shop-core", "test", null, State.SUCCESS));
        // Reading into the interface EventMessage works because the Utils mapper writes a type
        // property naming the concrete class, as EventMessageJsonTest checks.
        EventMessage message = mapper.readValue(json, EventMessage.class);
        System.out.println(json);
        System.out.println(message);
    }
}
