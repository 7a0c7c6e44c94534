/*
 * REST endpoints under /output-codes that count output and outcome codes for a project prefix, a
 * run, a package or a class. Each handler passes its path value to one RunOutputCodeRepository
 * query and returns that count.
 */
package com.zalviren.report.web.coverage;

import org.springframework.http.MediaType;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "output-codes", produces = MediaType.APPLICATION_JSON_VALUE)
@Transactional
public class OutputCodesController {

    private final RunOutputCodeRepository runOutputCodeRepository;

    public OutputCodesController(RunOutputCodeRepository runOutputCodeRepository){
        this.runOutputCodeRepository = runOutputCodeRepository;
    }

    // GET endpoints

    @GetMapping("/{projectName}")
    public Long getCountOutputCodesForProjectsLike(@PathVariable("projectName") String projectName){
        // projectName is used as a prefix, so /output-codes/a.b counts codes of the latest runs of
        // "a.b" and "a.b.*".
        return runOutputCodeRepository.getCountOfCodesForProjectsLike(projectName);
    }

    @GetMapping("/run/{runId}")
    public Long getCountOfOutPutCodesForRun(@PathVariable("runId") Long runId){
        // Counts codes for one run id, whether or not it is a project's latest run.
        return runOutputCodeRepository.getCountOfCodesForRunId(runId);
    }

    @GetMapping("/run/package/{packageId}")
    public Long getCountOutputCodesForPackage(@PathVariable("packageId") Long packageId){
        // Counts codes whose view row has this package id.
        return runOutputCodeRepository.getCountOfCodesForPackageId(packageId);
    }

    @GetMapping("/run/class/{classId}")
    public Long getCountOutputCodesForClass(@PathVariable("classId") Long classId){
        // Counts codes whose view row has this class id.
        return runOutputCodeRepository.getCountOfCodesForClassId(classId);
    }

}
