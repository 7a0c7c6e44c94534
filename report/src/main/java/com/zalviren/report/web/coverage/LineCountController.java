/*
 * REST endpoints under /line-count that return the line count of one package or one class. Each
 * handler passes the path id straight to a run repository query and returns the number as JSON.
 */
package com.zalviren.report.web.coverage;

import com.zalviren.report.web.run.RunClassRepository;
import com.zalviren.report.web.run.RunPackageRepository;

import javax.transaction.Transactional;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "line-count", produces = MediaType.APPLICATION_JSON_VALUE)
@Transactional
public class LineCountController {
    
    private final RunPackageRepository runPackageRepository;
    private final RunClassRepository runClassRepository;

    public LineCountController(RunPackageRepository runPackageRepository, RunClassRepository runClassRepository){
        this.runPackageRepository = runPackageRepository;
        this.runClassRepository = runClassRepository;
    }


    // GET endpoints

    @GetMapping("/run/package/{packageId}")
    public long getCountOfLinesForPackage(@PathVariable("packageId") long packageId){
        // Hands the count for /line-count/run/package/{packageId} to RunPackageRepository. The id
        // comes from the path and is not checked here.
        return runPackageRepository.getCountOfLinesForPackage(packageId);
    }

    @GetMapping("/run/class/{classId}")
    public long getCountOfLinesForClass(@PathVariable("classId") long classId){
        // Hands the count for /line-count/run/class/{classId} to RunClassRepository.
        return runClassRepository.getCountOfLinesForClass(classId);
    }

}
