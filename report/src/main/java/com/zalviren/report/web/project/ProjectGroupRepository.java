/*
 * Spring Data repository whose queries are derived from the method names: find the default group,
 * match dotted names by suffix or exactly, and list root groups.
 */
package com.zalviren.report.web.project;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface ProjectGroupRepository extends CrudRepository<ProjectGroup, Long>
{
    ProjectGroup findByDefaultGroupTrue();

    List<ProjectGroup> findByFullyQualifiedNameEndsWith(String fullyQualifiedNameSuffix);

    ProjectGroup findByFullyQualifiedName(String fullyQualifiedName);

    List<ProjectGroup> findByParentIsNullOrderByName();
}
