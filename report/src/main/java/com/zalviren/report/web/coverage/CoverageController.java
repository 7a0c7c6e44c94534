package com.zalviren.report.web.coverage;

import com.zalviren.report.web.coverage.projection.CoverageDto;
import com.zalviren.report.web.project.ProjectGroupRepository;
import com.zalviren.report.web.run.RunClassRepository;
import com.zalviren.report.web.run.RunPackageRepository;
import com.zalviren.report.web.run.RunRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.MediaType;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST API Controller for providing coverage data.
 */
@RestController
@RequestMapping(value = "coverage", produces = MediaType.APPLICATION_JSON_VALUE)
@Transactional
public class CoverageController {
    private final RunRepository runRepository;
    private final RunPackageRepository runPackageRepository;
    private final RunClassRepository runClassRepository;
    private final LatestProjectRepository latestProjectRepository;
    private final CoverageService coverageService;
    private final ProjectGroupRepository projectGroupRepository;

    /**
     * Constructor parameter order differs from field order; Spring injects these by type.
     */
    public CoverageController(RunRepository runRepository,
                              RunPackageRepository runPackageRepository,
                              RunClassRepository runClassRepository,
                              LatestProjectRepository latestProjectRepository,
                              ProjectGroupRepository projectGroupRepository,
                              CoverageService coverageService) {
        this.runRepository = runRepository;
        this.runPackageRepository = runPackageRepository;
        this.runClassRepository = runClassRepository;
        this.latestProjectRepository = latestProjectRepository;
        this.projectGroupRepository = projectGroupRepository;
        this.coverageService = coverageService;
    }

    /**
     * Retrieves the coverage for all the runs of project group.
     *
     * @param projectGroup the name of the project group
     * @param filter       a string representing a time window from now to go back to include in the returned data.
     *                        can be passed as all, 30d, or 12m for all runs, past 30 days or past 12 months respectively.
     *                      defaults to all time.
     * @return a list of coverage by type and Run
     */
    @GetMapping("group/{projectGroup}")
    public List<CoverageDto> getCoverageForAllRunsByProjectGroup(@PathVariable(name = "projectGroup") String projectGroup,
                                                                 @RequestParam(name = "filter", defaultValue = "all") String filter) {
        // Any filter other than exactly "30d" or "12m" is treated as all time. The group's
        // children that have runs are summed at each snapshot.
        CoverageOverTimeSnapshotFilter filterService = new CoverageOverTimeSnapshotFilter(
                filter,
                projectGroupRepository.findByFullyQualifiedName(projectGroup)
        );
        // In the group responses, the run id of each entry is the snapshot's epoch milliseconds,
        // not a real run id.
        return coverageService.addTotalCoverageAndPercentageAndSort(filterService.getProjectGroupCoverage());
    }

    /**
     * Retrieves the combine coverage over time for all top level projects
     *
     * @param filter a string representing a time window from now to go back to include in the returned data.
     *                        can be passed as all, 30d, or 12m for all runs, past 30 days or past 12 months respectively.
     *                      defaults to all time.
     * @return A list of coverage by type and Run
     */
    @GetMapping("group/_all")
    public List<CoverageDto> getCoverageForAllRunsFromRoot(@RequestParam(name = "filter", defaultValue = "all") String filter) {
        // The literal path takes precedence over group/{projectGroup}, so "_all" reaches this
        // method. It covers the children with runs of every group that has no parent.
        CoverageOverTimeSnapshotFilter filterService = new CoverageOverTimeSnapshotFilter(
            filter,
            projectGroupRepository.findByParentIsNullOrderByName()
        );
        return coverageService.addTotalCoverageAndPercentageAndSort(filterService.getProjectGroupCoverage());
    }

    /**
     * Retrieves the coverage for all the runs of project
     *
     * @param projectName the name of the project
     * @return a list of coverage by type and Run
     */
    @GetMapping("project/{projectName}")
    public List<CoverageDto> getCoverageForAllRunsByProject(@PathVariable(name = "projectName") String projectName) {
        // Per-project history gets totals added and is sorted. The latest-run endpoints below only
        // add percentages.
        return coverageService.addTotalCoverageAndPercentageAndSort(runRepository.findCoverageByProject(projectName));
    }

    /**
     * Retrieves the coverage for all the runs of package in a project
     *
     * @param projectName the name of the project
     * @param packageName the name of the package
     * @return a list of coverage by type and Run
     */
    @GetMapping("project/{projectName}/package/{packageName}")
    public List<CoverageDto> getCoverageForAllRunsByProjectAndPackage(@PathVariable(name = "projectName") String projectName,
                                                                      @PathVariable(name = "packageName") String packageName) {
        return coverageService.addTotalCoverageAndPercentageAndSort(runPackageRepository.findCoverageByProjectAndPackage(projectName, packageName));
    }

    /**
     * Retrieves the coverage for all the runs of class in a project and package
     *
     * @param projectName the name of the project
     * @param packageName the name of the package
     * @param className   the name of the class
     * @return a list of coverage by type and Run
     */
    @GetMapping("project/{projectName}/package/{packageName}/class/{className}")
    public List<CoverageDto> getCoverageForAllRunsByProjectAndPackageAndClass(@PathVariable(name = "projectName") String projectName,
                                                                              @PathVariable(name = "packageName") String packageName,
                                                                              @PathVariable(name = "className") String className) {
        return coverageService.addTotalCoverageAndPercentageAndSort(runClassRepository.findCoverageByProjectAndPackageAndClass(projectName, packageName, className));
    }


    /**
     * Retrieves the coverage for the last run of all projects.
     *
     * @return The combined line coverage of all projects, with percentage.
     */
    @GetMapping("/_all")
    public List<CoverageDto> getCoverageForLatestRunForAllProjects() {
        // The literal "/_all" takes precedence over "/{projectName}".
        return coverageService.setPercentage(latestProjectRepository.findCoverageForAllProjects());
    }

    /**
     * Retrieves the coverage for the last run of a given project name.
     *
     * @param projectName The project name to return coverage for.
     *                    Accepts fully qualified, non-fully qualified or pattern
     * @return a list of line coverage type and line count, with percentage
     */
    @GetMapping("/{projectName}")
    public List<CoverageDto> getCoverageForLatestRunByProjectName(@PathVariable("projectName") String projectName) {
        // The name may be fully qualified, partial, or a pattern, so several projects can match
        // and be returned together.
        return coverageService.setPercentage(latestProjectRepository.findCoverageForProjectLike(projectName));
    }

    /**
     * Retrieves the line coverage for multiple projects, each map entry is the last known Run of the project.
     *
     * @return A map, from fully qualified project names, to line coverage.
     */
    @GetMapping("project/latest")
    public Map<String, List<CoverageDto>> getCoverageForLatestRunByProjectNames(@RequestParam("projectNames") List<String> fullyQualifiedProjectNames) {
        // Each name is queried separately. Repeating a name gives a single map entry, and the map
        // keeps no request order.
        Map<String, List<CoverageDto>> projectCoverageMap = new HashMap<>();
        for (String projectName : fullyQualifiedProjectNames) {
            List<CoverageDto> projectCoverage = latestProjectRepository.findCoverageForProjectLike(projectName);
            projectCoverageMap.put(projectName, coverageService.setPercentage(projectCoverage));
        }

        return projectCoverageMap;
    }


    /**
     * Retrieves the summary of a given run.
     *
     * @param runId the ID of the run to return data for.
     * @return a list of line coverage type and line counts, with percentage.
     */
    @GetMapping("/run/{runId}")
    public List<CoverageDto> getCoverageByRunId(@PathVariable("runId") long runId) {
        // runId must parse as a long, otherwise Spring rejects the request before this method
        // runs.
        return coverageService.setPercentage(runRepository.findCoverageByRun(runId));
    }

    /**
     * Retrieves the summary for a given package.
     *
     * @param packageId the ID of the package to return coverage data for.
     * @return a list of line coverage type and line count, with percentage.
     */
    @GetMapping("/run/package/{packageId}")
    public List<CoverageDto> getCoverageByPackageId(@PathVariable("packageId") long packageId) {
        return coverageService.setPercentage(runPackageRepository.findCoverageByPackage(packageId));
    }

    /**
     * Retrieves the summary for a given class.
     *
     * @param classId the ID of the class to return coverage data for.
     * @return a list of line coverage type and line count, with percentage.
     */
    @GetMapping("/run/class/{classId}")
    public List<CoverageDto> getCoverageByClassId(@PathVariable("classId") long classId) {
        return coverageService.setPercentage(runClassRepository.findCoverageClass(classId));
    }
}
