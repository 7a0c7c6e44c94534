/*
 * Renders a module tree as indented text, with one line for each non-null name, location and
 * parent. It recurses into the children, adding two spaces of indent per level.
 */
package com.zalviren.cover.buildsystem.model;

import java.util.List;

import javax.annotation.Nullable;

public class ProjectModulePrinter {

    private final ProjectModule projectModule;

    public ProjectModulePrinter(ProjectModule projectModule) {
        this.projectModule = projectModule;
    }

    /**
     * For a module named app with one child named core and no other values, print("") yields
     * "ProjectModule: app\n  ProjectModule: core\n".
     */
    public String print(String indent) {
        StringBuilder sb = new StringBuilder();

        appendIfValuePresent(sb, indent, "ProjectModule: ", projectModule.getModuleName());
        appendIfValuePresent(sb, indent, "Location: ", projectModule.getLocation());
        appendIfValuePresent(sb, indent, "ParentModuleName: ", projectModule.getParentModuleName());

        // Children are printed only when the list is non-null and non-empty, each by a new printer
        // one level deeper.
        if (projectModule.getSubModules() != null && !projectModule.getSubModules().isEmpty()) {
            this.printSubModules(sb, projectModule.getSubModules(), indent + "  ");
        }

        return sb.toString();
    }

    /**
     * A null value adds no line at all; any other value is written using its toString.
     */
    private <T> void appendIfValuePresent(StringBuilder builder,
                                          String indent,
                                          String key,
                                          @Nullable T value) {

        if (value == null) {
            return;
        }
        builder.append(indent).append(key).append(value).append("\n");
    }

    private void printSubModules(StringBuilder sb,
                                 @Nullable List<? extends ProjectModule> subModules,
                                 String indent) {

        if (subModules != null) {
            for (ProjectModule subModule : subModules) {
                ProjectModulePrinter subModulePrinter = new ProjectModulePrinter(subModule);
                sb.append(subModulePrinter.print(indent));
            }
        } else {
            sb.append(indent).append("None\n");
        }
    }
}
