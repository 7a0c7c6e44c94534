/*
 * Seeds a demo run when the demo is enabled and no runs exist, and removes it after any other
 * upload completes. create reads three report files from the classpath under demo/ into RunInput
 * objects and hands them to the persisting run factory, which builds and saves the run. delete
 * reacts to UploadCompleteEvent, by default after the publishing transaction commits, and works in
 * its own new transaction. It first deletes the runs found for the demo names, then the project
 * groups that contained one of those run ids.
 */
package com.zalviren.report.web.run;

import com.zalviren.report.web.ReportsProperties;
import com.zalviren.report.web.project.ProjectGroup;
import com.zalviren.report.web.project.ProjectGroupRepository;
import com.zalviren.report.web.upload.UploadCompleteEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.MissingResourceException;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.event.TransactionalEventListener;

/**
 * Manages the demo project consisting of the {@link #RUN_NAME} run in the
 * {@link #PROJECT_NAME} project. This is created when there are no runs, and
 * then automatically deleted once another run has been uploaded to the system.
 */
@Component
public class DemoProjectManager {

  private static final Logger logger = LoggerFactory.getLogger(DemoProjectManager.class);

  static final String PROJECT_NAME = "core-banking";
  static final String RUN_NAME = "demo";

  private final RunRepository runRepository;
  private final ProjectGroupRepository projectGroupRepository;
  private final RunFactory runFactory;
  private final ResourceLoader resourceLoader;
  private final ReportsProperties reportsProperties;

  public DemoProjectManager(
      RunRepository runRepository,
      ProjectGroupRepository projectGroupRepository,
      @Qualifier("persistingRunFactory")
      RunFactory runFactory,
      final ResourceLoader resourceLoader,
      final ReportsProperties reportsProperties) {
    this.runRepository = runRepository;
    this.projectGroupRepository = projectGroupRepository;
    this.runFactory = runFactory;
    this.resourceLoader = resourceLoader;
    this.reportsProperties = reportsProperties;
  }

  /**
   * Creates the demo run.
   *
   * <p>Only inserts the demo run if it is required and no other runs already exist.</p>
   */
  @Transactional
  public void create() {
    // Both conditions must hold, so a disabled demo or any existing run leaves the database
    // untouched. This avoids a second demo after restarts.
    if (reportsProperties.isDemoProjectRequired() && runRepository.hasNoRuns()) {
      logger.info("No runs present: inserting the demo project");

      RunInput jacocoManual = createRunInput("manual-tests-jacoco-report.xml");
      RunInput jacocoDiffblue = createRunInput("diffblue-tests-jacoco-report.xml");
      RunInput dcover = createRunInput("report.json");

      // Null commit date makes the new run use its creation instant as the commit date.
      runFactory.create(RUN_NAME, PROJECT_NAME, null, jacocoManual, jacocoDiffblue, dcover);
    }
  }

  private RunInput createRunInput(String filename) {
    String filePath = "classpath:demo/" + filename;
    Resource resource = resourceLoader.getResource(filePath);
    try (final BufferedReader reader
             = new BufferedReader(new InputStreamReader(resource.getInputStream(), StandardCharsets.UTF_8))) {
      // Lines are joined with an empty separator, so line breaks are dropped. For example "<a>"
      // and "</a>" become "<a></a>", and the recorded length is 7 UTF-16 chars, not a byte count.
      final String contents = reader.lines().collect(Collectors.joining(""));
      return new RunInput(filename, contents, contents.length());
    } catch (IOException e) {
      // The checked IOException is rethrown as an unchecked MissingResourceException, with the
      // file name and full path in its class-name and key slots.
      throw new MissingResourceException(
          "Cannot find demo project report file in classpath: " + e.getMessage(), filename, filePath);
    }
  }

  /**
   * Deletes the demo run and the project group for the demo project
   * after another run has been successfully uploaded.
   */
  @TransactionalEventListener
  @Transactional(propagation = Propagation.REQUIRES_NEW)
  public void delete(UploadCompleteEvent uploadCompleteEvent) {
    // Only an upload named exactly core-banking/demo is skipped. A differing or null project or
    // run name triggers the cleanup, because equals on the constant returns false for null.
    if (!PROJECT_NAME.equals(uploadCompleteEvent.getProjectName())
        || !RUN_NAME.equals(uploadCompleteEvent.getRunName()))
      delete();
  }

  private void delete() {
    // Run ids are collected before anything is deleted, so the group check below can still match
    // them. An empty list just means the group pass finds nothing to remove.
    List<Long> runList = runRepository.findSummaryByNameAndProjectEndsWith(PROJECT_NAME, RUN_NAME)
        .stream()
        .map(RunSummary::getId)
        .collect(Collectors.toList());
    if (!runList.isEmpty()) {
      logger.debug("Removing demo project: {}:{}", PROJECT_NAME, RUN_NAME);
    }
    for (Long demoRun : runList) {
      runRepository.deleteById(demoRun);
    }
    // The name-suffix query can return groups that are not the demo's. Only a group holding one of
    // the demo run ids collected above is deleted.
    List<ProjectGroup> projects = projectGroupRepository.findByFullyQualifiedNameEndsWith(PROJECT_NAME);
    for (ProjectGroup project : projects) {
      boolean projectContainsDemoRun = project.getRuns().stream()
          .map(Run::getId)
          .anyMatch(runList::contains);
      if (projectContainsDemoRun) {
        projectGroupRepository.delete(project);
      }
    }
  }
}
