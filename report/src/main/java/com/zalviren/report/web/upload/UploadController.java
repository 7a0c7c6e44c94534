package com.zalviren.report.web.upload;

import com.zalviren.report.web.ReportsProperties;
import com.zalviren.report.web.run.Run;
import com.zalviren.report.web.run.RunFactory;
import com.zalviren.report.web.run.RunInput;
import com.zalviren.report.web.upgrade.UpgradeController;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.server.ResponseStatusException;

@RestController
public class UploadController {

  private static final Logger logger = LoggerFactory.getLogger(UploadController.class);

  private final RunFactory runFactory;
  private final ReportsProperties reportsProperties;
  private final ApplicationEventPublisher applicationEventPublisher;
  private final UpgradeController upgradeController;

  public UploadController(
    @Qualifier("persistingRunFactory") RunFactory runFactory,
    ReportsProperties reportsProperties,
    ApplicationEventPublisher applicationEventPublisher,
    UpgradeController upgradeController) {

    this.runFactory = runFactory;
    this.reportsProperties = reportsProperties;
    this.applicationEventPublisher = applicationEventPublisher;
    this.upgradeController = upgradeController;
  }

  /**
   * Flow summary:
   * <ol>
   *   <li>{@code POST /report/upload} with JaCoCo XML file as the body</li>
   *   <li>We respond with either:
   *     <ul>
   *       <li>{@code 200 OK} and a JSON object for the new test run</li>
   *       <li>{@code 503} if an upgrade is running</li>
   *       <li>{@code 400} if there was an issue with the input</li>
   *     </ul>
   *   </li>
   * </ol>
   *
   * @param uploadRequest        the multipart from data from the request
   * @param runName              the group of test runs to which this test run is related
   * @param commitDate           the date/time that the commit was created (when provided, this is used to
   *                             decide which run is the most recent, if and only if more than one test run belongs to
   *                             a run group)
   * @param fullyQualifiedProjectName the fully qualified name of the project to which this upload belongs. This
   *                                  is a dot-separated series of project groups (e.g. an org group, then each
   *                                  team, then the project itself)
   * @return a {@link UploadResponse} for the newly-stored run.
   */
  @Transactional
  @PostMapping(value = "/report/upload", produces = "application/vnd.diffblue.reports.v2+json")
  public ResponseEntity<UploadResponse> uploadFileGroup(
    MultipartHttpServletRequest uploadRequest,
    @RequestParam(name = "group_name", required = false) String runName,
    @RequestParam(name = "commit_date", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime commitDate,
    @RequestParam(name = "project", required = false) String fullyQualifiedProjectName) {


    // This check runs before any file is read, so no run is stored while an upgrade is in
    // progress.
    if (upgradeController.isInProgress()) {
      return ResponseEntity.status(HttpStatus.SERVICE_UNAVAILABLE).build();
    }

    // The manual JaCoCo file is the only required part. If it is missing, or is empty or unnamed,
    // the response is 400.
    RunInput jacocoManual = getFile(uploadRequest, RunInputType.JACOCO_MANUAL)
      .map(jm -> createRunInput(jm, "Unable to read the manual jacoco coverage file"))
      .orElseThrow(() -> new ResponseStatusException(HttpStatus.BAD_REQUEST, "No manual jacoco coverage file was uploaded"));

    // This part is optional, and its absence passes null to the factory. If the part is present
    // but empty or unnamed, it still fails with 400 rather than being ignored.
    RunInput jacocoDiffblue = getFile(uploadRequest, RunInputType.JACOCO_DIFFBLUE)
      .map(jd -> createRunInput(jd, "Unable to read the Diffblue jacoco coverage file"))
      .orElse(null);

    RunInput dcover = getFile(uploadRequest, RunInputType.DCOVER)
      .map(d -> createRunInput(d, "Unable to read the report file"))
      .orElse(null);

    // commit_date carries no zone and is read as UTC. When it is absent, null is passed on.
    Instant date = (commitDate == null) ? null : commitDate.toInstant(ZoneOffset.UTC);
    Run run = runFactory.create(runName, fullyQualifiedProjectName, date, jacocoManual, jacocoDiffblue, dcover);
    // The event is sent only after the factory returns. A failed create throws first, so no event
    // is published.
    applicationEventPublisher.publishEvent(new UploadCompleteEvent(fullyQualifiedProjectName, runName));
    UploadResponse response = new UploadResponse(run, reportsProperties);
    return ResponseEntity.ok(response);
  }

  private Optional<MultipartFile> getFile(MultipartHttpServletRequest request, RunInputType runInputType) {
    return Optional.ofNullable(request.getFile(runInputType.getFileKey()));
  }

  /**
   * Converts one uploaded part into a RunInput. A size of zero or less, or a blank original
   * filename, is rejected. Content is decoded as UTF-8 and keeps the reported byte size. Every
   * failure becomes a 400 whose reason is the caller's text plus the cause, e.g. "Unable to read
   * the report file : File was empty".
   */
  private RunInput createRunInput(MultipartFile file, String errorMessage) {
    try {
      if (file.getSize() <= 0) {
        throw new IllegalArgumentException("File was empty");
      }
      if (!StringUtils.hasText(file.getOriginalFilename())) {
        throw new IllegalArgumentException("Missing original file name");
      }

      String content = new String(file.getBytes(), StandardCharsets.UTF_8);
      return new RunInput(
        file.getOriginalFilename(),
        content,
        file.getSize());
    } catch (IOException | IllegalArgumentException e) {
      // ResponseStatusException is unchecked, so it also rolls back the surrounding transaction.
      throw new ResponseStatusException(HttpStatus.BAD_REQUEST, errorMessage + " : " + e.getMessage());
    }
  }
}
