/*
 * Holds the project-group operations used by the controller and by the run transformer, with one
 * transaction per call. Moves, renames and name resolution change the in-memory tree and then
 * save, relying on the entity cascades to store new or moved subgroups. A dotted project name
 * resolves to a group by reusing the longest existing prefix found as a name suffix and creating
 * the remaining levels beneath it.
 */
package com.zalviren.report.web.project;

import com.zalviren.report.web.run.RunRepository;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class ProjectService
{
    /**
     * This target id means the top level rather than a stored group.
     */
    private static final long ROOT_FAKE_ID = 0L;

    private final ProjectGroupRepository projectGroupRepository;

    private final RunRepository runRepository;

    public ProjectService(final ProjectGroupRepository projectGroupRepository,
                          final RunRepository runRepository) {
        this.projectGroupRepository = projectGroupRepository;
        this.runRepository = runRepository;
    }

    public List<ProjectGroup> getTopLevelProjectGroups() {
        return projectGroupRepository.findByParentIsNullOrderByName();
    }

    public ProjectGroup create(final String name) {
        return projectGroupRepository.save(new ProjectGroup(name));
    }

    public void move(final long groupToMoveId,
                     final long targetGroupId) {
        Optional<ProjectGroup> groupToMoveOptional =
                projectGroupRepository.findById(groupToMoveId);
        // A group id or target id that is not found is silently ignored.
        groupToMoveOptional.ifPresent(groupToMove ->
        {
            if (targetGroupId == ROOT_FAKE_ID) {
                groupToMove.moveToRoot();
                projectGroupRepository.save(groupToMove);
            } else {
                Optional<ProjectGroup> targetGroupOptional =
                        projectGroupRepository.findById(targetGroupId);
                targetGroupOptional.ifPresent(targetGroup ->
                {
                    groupToMove.moveTo(targetGroup);
                    projectGroupRepository.save(groupToMove);
                });
            }
        });
    }

    public void rename(final long groupToRenameId,
                       final String newName) {
        Optional<ProjectGroup> groupToRenameOptional =
                projectGroupRepository.findById(groupToRenameId);
        groupToRenameOptional.ifPresent(group ->
        {
            group.rename(newName);
            projectGroupRepository.save(group);
        });
    }

    public void remove(final long groupId) {
        projectGroupRepository.deleteById(groupId);
    }

    public void moveRuns(final long groupWithRunsToMoveId,
                         final long targetGroupId) {
        runRepository.updateProjectGroupId(groupWithRunsToMoveId,
                targetGroupId);
    }

    /**
     * A null or empty name maps to the default group; the save afterwards stores, through the
     * cascade, any groups created while resolving.
     */
    public ProjectGroup getProjectGroup(@Nullable final String fullyQualifiedProjectName) {
        final ProjectGroup projectGroup =
                StringUtils.isEmpty(fullyQualifiedProjectName) ?
                        projectGroupRepository.findByDefaultGroupTrue() :
                        getProjectGroupAtEndOfName(fullyQualifiedProjectName);
        return projectGroupRepository.save(projectGroup);
    }

    /**
     * First tries the whole name as a suffix of stored names and returns the first hit, otherwise
     * drops trailing elements one at a time. For "a.b.c" it tries "a.b", then "a". A hit on "a.b"
     * creates "c" under it, a hit on "a" creates "b" and "c", and no hit builds all three under
     * the default group.
     */
    private ProjectGroup getProjectGroupAtEndOfName(final String name) {
        List<ProjectGroup> projectGroups =
                projectGroupRepository.findByFullyQualifiedNameEndsWith(name);
        if (projectGroups.isEmpty()) {
            List<String> nameElements = Arrays.stream(name.split("\\."))
                    .collect(Collectors.toList());
            for (int i = nameElements.size() - 1; i > 0; i--) {
                String namePortion = String.join(".",
                        nameElements.subList(0, i));
                projectGroups =
                        projectGroupRepository.findByFullyQualifiedNameEndsWith(namePortion);
                if (!projectGroups.isEmpty()) {
                    return getProjectGroupAtEndOfName(i, nameElements,
                            projectGroups.get(0));
                }
            }
            return getProjectGroupAtEndOfName(0, nameElements,
                    projectGroupRepository.findByDefaultGroupTrue());
        }
        return projectGroups.get(0);
    }

    private ProjectGroup getProjectGroupAtEndOfName(final int parentGroupIndex,
                                                    final List<String> nameElements,
                                                    ProjectGroup parentGroup) {
        // The starting group is marked as a project only when it matched the single first element
        // (index 1). At index 0 the default group is unmarked, and only the first group created
        // under it (i == 0) is marked.
        parentGroup.setDefinedAsProject(parentGroupIndex == 1);
        for (int i = parentGroupIndex; i < nameElements.size(); i++) {
            String name = nameElements.get(i);
            // Both branches end with the named child attached; getOrCreateChild also reuses an
            // existing child with the same name.
            parentGroup = parentGroup.getChildren().isEmpty() ?
                    new ProjectGroup(name, parentGroup) :
                    parentGroup.getOrCreateChild(name);
            parentGroup.setDefinedAsProject(i == 0);
        }
        return parentGroup;
    }
}
