/*
 * REST endpoints under /uncovered-lines that return the number of uncovered lines for a project
 * prefix, a run, a package or a class. The project count comes from LatestProjectRepository. The
 * other three come from the run repositories, so the handlers differ only in which repository
 * answers.
 */
package com.zalviren.report.web.coverage;

import com.zalviren.report.web.run.RunClassRepository;
import com.zalviren.report.web.run.RunPackageRepository;
import com.zalviren.report.web.run.RunRepository;

import org.springframework.http.MediaType;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Each handler runs in a Spring-managed transaction, so the read it hands off happens inside one.
 */
@RestController
@RequestMapping(value = "uncovered-lines", produces = MediaType.APPLICATION_JSON_VALUE)
@Transactional
public class UncoveredLinesController {

    /**
     * Only the prefix endpoint uses this field.
     */
    private final LatestProjectRepository latestProjectRepository;
    private final RunRepository runRepository;
    private final RunPackageRepository runPackageRepository;
    private final RunClassRepository runClassRepository;

    public UncoveredLinesController(
            LatestProjectRepository latestProjectRepository,
            RunRepository runRepository,
            RunPackageRepository runPackageRepository,
            RunClassRepository runClassRepository){

        this.latestProjectRepository = latestProjectRepository;
        this.runRepository = runRepository;
        this.runPackageRepository = runPackageRepository;
        this.runClassRepository = runClassRepository;
    }

    // GET endpoints

    @GetMapping("/{projectName}")
    public Long getCountOfNotCoveredLinesForProjectsLike(@PathVariable("projectName") String projectName){
        // Sums total minus covered over the methods of the latest runs of the project and its
        // dotted sub-projects, and returns 0 when none match.
        return latestProjectRepository.getCountOfNotCoveredLinesForProjectsLike(projectName);
    }

    @GetMapping("/run/{runId}")
    public Long getCountOfNotCoveredLinesForRun(@PathVariable("runId") Long runId){
        // Looks up the count for one run id through RunRepository.
        return runRepository.getCountOfNotCoveredLinesForRun(runId);
    }

    @GetMapping("/run/package/{packageId}")
    public Long getCountOfNotCoveredLinesForPackage(@PathVariable("packageId") Long packageId){
        // Looks up the count for one package id through RunPackageRepository.
        return runPackageRepository.getCountOfNotCoveredLinesForPackage(packageId);
    }

    @GetMapping("/run/class/{classId}")
    public Long getCountOfNotCoveredLinesForClass(@PathVariable("classId") Long classId){
        // Looks up the count for one class id through RunClassRepository.
        return runClassRepository.getCountOfNotCoveredLinesForClass(classId);
    }
}
