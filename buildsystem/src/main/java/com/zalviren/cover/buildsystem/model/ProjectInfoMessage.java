/*
 * Immutable message describing a project's name, its production and test source files, and its
 * location. Jackson creates it through the annotated constructor.
 */
package com.zalviren.cover.buildsystem.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class ProjectInfoMessage implements Message {

    private final String projectName;
    private final List<File> productionSources;
    private final List<File> testSources;
    private final File location;

    /**
     * Each parameter is bound from the JSON key of the same name; a key that is absent leaves that
     * value null.
     */
    @JsonCreator
    public ProjectInfoMessage(@JsonProperty("projectName") String projectName,
                              @JsonProperty("productionSources") List<File> productionSources,
                              @JsonProperty("testSources") List<File> testSources,
                              @JsonProperty("location") File location) {
        this.projectName = projectName;
        this.productionSources = productionSources;
        this.testSources = testSources;
        this.location = location;
    }

    public String getProjectName() {
        return projectName;
    }

    public List<File> getProductionSources() {
        return productionSources;
    }

    public List<File> getTestSources() {
        return testSources;
    }

    public File getLocation() {
        return location;
    }

    /**
     * Equality uses only the project name, so two messages with the same name but different
     * sources or locations count as equal. In a HashSet, only the first of them would be kept.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProjectInfoMessage)) return false;
        ProjectInfoMessage that = (ProjectInfoMessage) o;
        return Objects.equals(getProjectName(), that.getProjectName());
    }

    /**
     * Hashes only the name, matching equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getProjectName());
    }
}
