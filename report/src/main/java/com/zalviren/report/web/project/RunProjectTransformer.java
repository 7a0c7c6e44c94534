/*
 * Assigns each run that has no project group to a group resolved from the run's project name, with
 * ProjectService creating groups as needed. The whole pass runs in one transaction.
 */
package com.zalviren.report.web.project;

import com.zalviren.report.web.run.Run;
import com.zalviren.report.web.run.RunRepository;

import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class RunProjectTransformer
{
    private final RunRepository runRepository;

    private final ProjectService projectService;

    public RunProjectTransformer(final RunRepository runRepository,
                                 final ProjectService projectService) {
        this.runRepository = runRepository;
        this.projectService = projectService;
    }

    @Transactional
    public void transform() {
        final List<Run> runs = runRepository.findByProjectGroupIdIsNull();
        if (!runs.isEmpty()) {
            runs.forEach(run ->
            {
                final ProjectGroup projectGroup =
                        projectService.getProjectGroup(run.getProject());
                // Overrides the marks set during resolution, so a group that directly holds runs
                // is always marked as a project.
                projectGroup.setDefinedAsProject(true);
                run.setProjectGroup(projectGroup);
                runRepository.save(run);
            });
        }
    }
}
