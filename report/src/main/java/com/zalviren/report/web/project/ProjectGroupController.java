/*
 * Exposes project-group management as JSON HTTP endpoints, each a thin call into ProjectService.
 * The class-level transaction wraps every request, so the lookups, tree changes and saves the
 * service makes commit or roll back together. Every changing endpoint except create answers 204
 * with no body.
 */
package com.zalviren.report.web.project;

import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping(value = "project-group", produces = MediaType.APPLICATION_JSON_VALUE)
@Transactional
public class ProjectGroupController
{
    private final ProjectService projectService;

    public ProjectGroupController(final ProjectService projectService) {
        this.projectService = projectService;
    }

    /**
     * Returns the generated id of the new top-level group as the response body.
     */
    @PostMapping("create/{name}")
    @ResponseBody
    public long create(@PathVariable("name") final String name) {
        return projectService.create(name).getId();
    }

    /**
     * Lists groups with no parent, sorted by name, each serialized with its children nested inside
     * it.
     */
    @GetMapping("top-level")
    @ResponseBody
    public List<ProjectGroup> getTopLevelProjectGroups() {
        return projectService.getTopLevelProjectGroups();
    }

    /**
     * A target id of 0 moves the group to the top level; an unknown group id or target id leaves
     * everything unchanged and still returns 204.
     */
    @PostMapping("move/{groupToMoveId}/{targetGroupId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void move(@PathVariable("groupToMoveId") final long groupToMoveId,
                     @PathVariable("targetGroupId") final long targetGroupId) {
        projectService.move(groupToMoveId, targetGroupId);
    }

    /**
     * Renaming also rewrites the dotted names of every descendant.
     */
    @PostMapping("rename/{groupToRenameId}/{newName}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void rename(@PathVariable("groupToRenameId") final long groupToRenameId,
                       @PathVariable("newName") final String newName) {
        projectService.rename(groupToRenameId, newName);
    }

    @DeleteMapping("remove/{groupId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void remove(@PathVariable("groupId") final long groupId) {
        projectService.remove(groupId);
    }

    /**
     * Passes both ids straight to the service, which hands them to the run repository.
     */
    @PostMapping("move-runs/{groupWithRunsToMoveId}/{targetGroupId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void moveRuns(@PathVariable("groupWithRunsToMoveId") final long groupWithRunsToMoveId,
                         @PathVariable("targetGroupId") final long targetGroupId) {
        projectService.moveRuns(groupWithRunsToMoveId, targetGroupId);
    }
}
