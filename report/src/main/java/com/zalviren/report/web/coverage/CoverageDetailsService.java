/*
 * Builds class-level coverage details, each with its sorted method list, for the latest runs of
 * projects matching a name, for one run, for one package, or for a single class. Each public
 * method fetches method rows and class rows from one repository. combineMethodsAndClass then
 * groups the methods by class id, sorts by name, and attaches them to their class. It also
 * attaches a count of the methods' testability codes plus their outcome codes.
 */
package com.zalviren.report.web.coverage;

import com.zalviren.report.web.coverage.projection.ClassCoverageDetails;
import com.zalviren.report.web.coverage.projection.CoverageDetails;
import com.zalviren.report.web.coverage.projection.MethodCoverageDetails;
import com.zalviren.report.web.run.RunClassRepository;
import com.zalviren.report.web.run.RunPackageRepository;
import com.zalviren.report.web.run.RunRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class CoverageDetailsService {
    private final LatestProjectRepository latestProjectRepository;
    private final RunRepository runRepository;
    private final RunPackageRepository runPackageRepository;
    private final RunClassRepository runClassRepository;

    public CoverageDetailsService(LatestProjectRepository latestProjectRepository,
                                  RunRepository runRepository,
                                  RunPackageRepository runPackageRepository,
                                  RunClassRepository runClassRepository) {
        this.latestProjectRepository = latestProjectRepository;
        this.runRepository = runRepository;
        this.runPackageRepository = runPackageRepository;
        this.runClassRepository = runClassRepository;
    }

    /**
     * Both queries take the same name; the two result lists are matched only by class id inside
     * combineMethodsAndClass.
     */
    public List<ClassCoverageDetails> getCoverageDetailsForProjectsLike(String projectName) {

        List<MethodCoverageDetails> methodDetails = latestProjectRepository.getMethodsCoverageDetailsForProjectsLike(projectName);
        List<CoverageDetails> classDetails = latestProjectRepository.getClassesCoverageDetailsForProjectsLike(projectName);

        return combineMethodsAndClass(methodDetails, classDetails);
    }

    public Collection<ClassCoverageDetails> getCoverageDetailsForRun(Long runId) {
        List<MethodCoverageDetails> methodDetails = runRepository.getMethodsCoverageDetailsForRun(runId);
        List<CoverageDetails> classDetails = runRepository.getClassesCoverageDetailsForRun(runId);
        return combineMethodsAndClass(methodDetails, classDetails);
    }

    public Collection<ClassCoverageDetails> getCoverageDetailsForPackage(Long packageId) {
        List<MethodCoverageDetails> methodDetails = runPackageRepository.getMethodsCoverageDetailsForPackage(packageId);
        List<CoverageDetails> classDetails = runPackageRepository.getClassesCoverageDetailsForPackage(packageId);
        return combineMethodsAndClass(methodDetails, classDetails);
    }

    public Optional<ClassCoverageDetails> getCoverageDetailsForClass(Long classId) {
        Optional<CoverageDetails> classDetails = runClassRepository.getClassesCoverageDetailsForClass(classId);

        // The class row is checked first so a missing class skips the method query;
        // CoverageDetailsController turns this empty result into a 404.
        if (classDetails.isEmpty())
            return Optional.empty();

        List<MethodCoverageDetails> methodDetails = runClassRepository.getMethodsCoverageDetailsForClass(classId);
        // Sorts the repository's list in place, so that list must allow modification.
        methodDetails.sort(Comparator.comparing(CoverageDetails::getName));

        // The third value adds two separate counts, so a method with both codes counts twice:
        // three methods, two with a testability code and one with an outcome code, give 3.
        return Optional.of(new ClassCoverageDetails(
                classDetails.get(),
                methodDetails,
                getCountOfTestabilityCodes(methodDetails) + getCountOfOutcomeCodes(methodDetails)));
    }

    private List<ClassCoverageDetails> combineMethodsAndClass(
            List<MethodCoverageDetails> methodDetails, List<CoverageDetails> classDetails) {
        // Groups method rows by their class id so each class can pick up its own methods in one
        // lookup.
        Map<Long, ArrayList<MethodCoverageDetails>> classIdMethodsMap = new HashMap<>();
        methodDetails.forEach(method -> {
            if (classIdMethodsMap.containsKey(method.getClassId()))
                classIdMethodsMap.get(method.getClassId()).add(method);
            else {
                ArrayList<MethodCoverageDetails> methods = new ArrayList<>();
                methods.add(method);
                classIdMethodsMap.put(method.getClassId(), methods);
            }
        });
        // Each class's methods are sorted by name once here, before they are attached.
        classIdMethodsMap.forEach((classId, methods) -> methods.sort(Comparator.comparing(CoverageDetails::getName)));

        ArrayList<ClassCoverageDetails> classesWithMethods = new ArrayList<>();

        classDetails.forEach(clazz -> {
            // A class with no method rows gets a fresh empty list and a count of 0; method rows
            // whose class id matches no class row are never attached.
            ArrayList<MethodCoverageDetails> methods = classIdMethodsMap.getOrDefault(clazz.getId(), new ArrayList<>());
            classesWithMethods.add(new ClassCoverageDetails(
                    clazz,
                    methods,
                    getCountOfTestabilityCodes(methods) + getCountOfOutcomeCodes(methods)));
        });

        // The returned list is ordered by class name, whatever order the repository used.
        classesWithMethods.sort(Comparator.comparing(CoverageDetails::getName));
        return classesWithMethods;
    }

    /**
     * Counts methods whose testability code is non-null; an empty list gives 0.
     */
    private long getCountOfTestabilityCodes(List<MethodCoverageDetails> methodDetails) {
        return methodDetails.stream()
                .filter(methodCoverageDetails -> methodCoverageDetails.getTestabilityCode() != null).count();
    }

    /**
     * Counts methods whose outcome code is non-null; an empty list gives 0.
     */
    private long getCountOfOutcomeCodes(List<MethodCoverageDetails> methodDetails) {
        return methodDetails.stream()
                .filter(methodCoverageDetails -> methodCoverageDetails.getOutcomeCode() != null).count();
    }
}
