package com.zalviren.report.web.version;

import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.TestOnly;
import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Repository for working with cover versions in the database.
 */
public interface CoverReportsVersionRepository extends JpaRepository<CoverReportsVersion, String> {

  /**
   * Sorts by id ascending and takes the first row. The result is empty when the table has no rows.
   */
  Optional<CoverReportsVersion> findFirstByOrderById();

  @TestOnly
  List<CoverReportsVersion> findByOrderById();
}
