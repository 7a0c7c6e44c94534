/*
 * Gives paged access to stored run requests; each returned Page also carries the total element
 * count.
 */
package com.zalviren.report.web.run;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.repository.PagingAndSortingRepository;

public interface RunRequestRepository extends PagingAndSortingRepository<RunRequest, Long> {
    Page<RunRequest> findAll(Pageable pageable);
}
