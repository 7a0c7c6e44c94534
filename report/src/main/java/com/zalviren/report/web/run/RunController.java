/*
 * Serves run data as JSON under the run path, passing each request to a repository and mapping
 * entities to projections. The class-level @Transactional runs every handler in one transaction,
 * so entity associations read while building a DTO are read inside it. A run that cannot be found
 * becomes a 404 response through ResponseStatusException.
 */
package com.zalviren.report.web.run;

import com.zalviren.report.web.coverage.LatestProjectRepository;
import com.zalviren.report.web.coverage.projection.MethodSummaryDto;
import com.zalviren.report.web.run.projection.RunDto;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
@RequestMapping(value = "run", produces = MediaType.APPLICATION_JSON_VALUE)
@Transactional
public class RunController {
    private final RunRepository runRepository;
    private final LatestProjectRepository latestProjectRepository;
    private final RunPackageRepository runPackageRepository;

    public RunController(RunRepository runRepository, LatestProjectRepository latestProjectRepository, RunPackageRepository runPackageRepository) {
        this.runRepository = runRepository;
        this.latestProjectRepository = latestProjectRepository;
        this.runPackageRepository = runPackageRepository;
    }

    /**
     * The project query parameter is required, so Spring answers a request without it with 400
     * before this method runs. The list comes back in the order the repository returns it.
     */
    @GetMapping
    public List<RunSummary> getRunsPerProject(@RequestParam(name="project") String projectName) {
        return runRepository.findSummaryByProjectOrderByCommitDateDescCreatedDateDesc(projectName);
    }

    /**
     * Loads the run with its module, then fetches that first module's packages with their classes
     * in a second query, and RunDto.of combines the two. Packages of any other module are not
     * included. An unknown id gives 404 with this endpoint's own message.
     */
    @GetMapping("/{runId}/structure")
    public RunDto getRunStructure(@PathVariable(name="runId") long runId) {
        Optional<Run> runOptional = runRepository.findRunWithModuleById(runId);
        if (runOptional.isPresent()) {
            Run run = runOptional.get();
            List<RunPackage> runPackages = runPackageRepository.findPackagesWithClassesByRunModuleId(run.getFirstModule().getId());
            return RunDto.of(run, runPackages);
        } else {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "No run exists for ID: " + runId);
        }
    }

    /**
     * Converts each entity from LatestProjectRepository with the one-argument RunDto.of and keeps
     * the findAll order.
     */
    @GetMapping("latest")
    public List<RunDto> getLatestRunsForEachProject() {

        return latestProjectRepository.findAll().stream()
                .map(RunDto::of)
                .collect(Collectors.toList());
    }

    @GetMapping("/{runId}/method")
    public Collection<MethodSummaryDto> getMethodSummariesForRun(@PathVariable("runId") long runId) {
        return runRepository.getMethodsSummaryForRun(runId);
    }

    /**
     * An unknown id gives 404 through notFound.
     */
    @GetMapping("/{runId}")
    public RunSummary getRun(@PathVariable("runId") long runId) {
        return runRepository.findSummaryById(runId)
                .orElseThrow(() -> notFound(runId));
    }

    /**
     * Answers 204 with no body once deleteById returns; the delete commits with the surrounding
     * transaction.
     */
    @DeleteMapping("/{runId}")
    public ResponseEntity deleteRun(@PathVariable("runId") long runId) {
        runRepository.deleteById(runId);
        return new ResponseEntity(HttpStatus.NO_CONTENT);
    }

    /**
     * Builds the exception rather than throwing it, so it can serve as the orElseThrow supplier.
     * Its message says report, unlike the structure endpoint's.
     */
    private ResponseStatusException notFound(long id) {
        return new ResponseStatusException(HttpStatus.NOT_FOUND, "No report exists for ID: " + id);
    }
}
