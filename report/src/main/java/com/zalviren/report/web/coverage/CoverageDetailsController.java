package com.zalviren.report.web.coverage;

import com.zalviren.report.web.coverage.projection.BaseCoverageDetails;
import com.zalviren.report.web.coverage.projection.ClassCoverageDetails;
import com.zalviren.report.web.coverage.projection.GroupCoverageDetails;
import com.zalviren.report.web.run.RunRepository;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

/**
 * REST API Controller for providing coverage details.
 */
@RestController
@RequestMapping(value = "coverage-details", produces = MediaType.APPLICATION_JSON_VALUE)
@Transactional
public class CoverageDetailsController {
    private final CoverageDetailsService coverageDetailsService;

    /**
     * Injected by field and used only by the summary endpoints, which read the repositories
     * directly rather than going through the service.
     */
    @Autowired
    private LatestProjectRepository latestProjectRepository;

    @Autowired
    private RunRepository runRepository;


    public CoverageDetailsController(CoverageDetailsService coverageDetailsService) {
        this.coverageDetailsService = coverageDetailsService;
    }


    /**
     * Retrieves the coverage details of the latest runs of the projects matching the given name.
     *
     * @param projectName the name of the project
     * @return a collection of class coverage data with their methods
     */
    @GetMapping("/{projectName}")
    public Collection<ClassCoverageDetails> getCoverageDetailsForProjectsLike(@PathVariable("projectName") String projectName) {
        return coverageDetailsService.getCoverageDetailsForProjectsLike(projectName);
    }

    /**
     * Retrieves the coverage data for a run
     *
     * @param runId the run id
     * @return a collection of class coverage data with their methods
     */
    @GetMapping("/run/{runId}")
    public Collection<ClassCoverageDetails> getCoverageDetailsForRun(@PathVariable("runId") Long runId) {
        return coverageDetailsService.getCoverageDetailsForRun(runId);
    }

    /**
     * Retrieves the coverage data for a package
     *
     * @param packageId the package id
     * @return a collection of class coverage data with their methods
     */
    @GetMapping("/run/package/{packageId}")
    public Collection<ClassCoverageDetails> getCoverageDetailsForPackage(@PathVariable("packageId") Long packageId) {
        return coverageDetailsService.getCoverageDetailsForPackage(packageId);
    }

    /**
     * Retrieves the coverage data for a class within a package
     *
     * @param classId the class id
     * @return ClassCoverageDetails object which has coverage data for class and its methods
     */
    @GetMapping("/run/class/{classId}")
    public ClassCoverageDetails getCoverageDetailsForClass(@PathVariable("classId") Long classId) throws ResponseStatusException {
        // An empty result for an unknown class id becomes a 404, and the id is echoed in the
        // message.
        return coverageDetailsService.getCoverageDetailsForClass(classId).orElseThrow(
                () -> new ResponseStatusException(HttpStatus.NOT_FOUND, "No class exists for ID: " + classId)
        );
    }

    /**
     * Retrieves the coverage summary for all the last run of each project group
     *
     * @return a GroupCoverageDetails object with summarized coverage data
     */
    @GetMapping("/summary/group/_all")
    public GroupCoverageDetails getGroupCoverageDetailsForAllProjects() {
        // Spring matches the literal "_all" segment before the "{projectName}" mapping below, so a
        // project actually named "_all" cannot be summarised by name.
        return latestProjectRepository.getGroupCoverageDetailsForAllProjects();
    }

    /**
     * Retrieves the coverage summary for all the last run of each project that has the project name and ancestor project group names
     *
     * @param projectName the name of a project or project group
     * @return a GroupCoverageDetails object with summarized coverage data
     */
    @GetMapping("/summary/group/{projectName}")
    public GroupCoverageDetails getGroupCoverageDetailsForProjectsLike(@PathVariable("projectName") String projectName) {
        // Same data as the "_all" endpoint, narrowed to projects matched by name; the matching
        // rule lives in the repository query.
        return latestProjectRepository.getGroupCoverageDetailsForProjectsLike(projectName);
    }

    /**
     * No 404 is raised here. Whatever the run repository returns for an unknown run id is returned
     * as is.
     */
    @GetMapping("/summary/run/{runId}")
    public BaseCoverageDetails getSummaryForRun(@PathVariable("runId") long runId) {
        return runRepository.getCoverageDetailsForRun(runId);
    }
}
