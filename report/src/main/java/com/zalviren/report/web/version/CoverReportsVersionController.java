/*
 * Serves GET cover-reports-version as JSON, returning the stored version row with the lowest id.
 * Each call runs in a transaction.
 */
package com.zalviren.report.web.version;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(produces = APPLICATION_JSON_VALUE)
@Transactional
public class CoverReportsVersionController {

  private final CoverReportsVersionRepository coverVersionRepository;

  public CoverReportsVersionController(CoverReportsVersionRepository coverVersionRepository) {
    this.coverVersionRepository = coverVersionRepository;
  }

  @GetMapping("cover-reports-version")
  public CoverReportsVersion getVersion() {
    // An empty table gives null rather than an error.
    return coverVersionRepository.findFirstByOrderById().orElse(null);
  }
}
