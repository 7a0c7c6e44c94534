/*
 * Decorates the run factory qualified as jaxbRunFactory. It builds the run through that delegate,
 * saves it, then saves a RunRequest keyed by the saved run's id that keeps the raw input contents.
 * Class-level @Transactional makes both saves commit or roll back together.
 */
package com.zalviren.report.web.run;

import java.time.Instant;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Run factory that persists the created run and its request to the database.
 */
@Component
@Transactional
public class PersistingRunFactory implements RunFactory {

  private final RunRepository runRepository;
  private final RunFactory runFactory;
  private final RunRequestRepository runRequestRepository;

  public PersistingRunFactory(
      RunRepository runRepository,
      @Qualifier("jaxbRunFactory")
      RunFactory runFactory,
      RunRequestRepository runRequestRepository) {
    this.runRepository = runRepository;
    this.runFactory = runFactory;
    this.runRequestRepository = runRequestRepository;
  }

  @Override
  public Run create(
      @Nullable String runName,
      @Nullable String projectName,
      @Nullable Instant commitDate,
      RunInput jacocoManual,
      @Nullable RunInput jacocoDiffblue,
      @Nullable RunInput dcover) {
    Run run = runFactory.create(runName, projectName, commitDate, jacocoManual, jacocoDiffblue, dcover);
    // The returned instance is used from here on, because Spring Data save may return a different
    // object than the one passed in. Its id is what links the request.
    Run persisted = runRepository.save(run);
    // The request has to be saved after the run so that its id exists. Only jacocoManual is
    // required, and an absent optional input is stored as null contents.
    runRequestRepository.save(new RunRequest(
        persisted.getId(),
        runName,
        projectName,
        jacocoManual.getContents(),
        jacocoDiffblue != null ? jacocoDiffblue.getContents() : null,
        dcover != null ? dcover.getContents() : null));
    return persisted;
  }
}
