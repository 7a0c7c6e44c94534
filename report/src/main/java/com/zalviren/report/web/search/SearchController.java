/*
 * Serves GET /search as JSON. It loads every run, package and class row from RunClassRepository
 * and converts each tuple into a SearchDto through TupleMapper, keeping the repository's order.
 * The class-level @Transactional wraps each request in a transaction, and the result is neither
 * filtered nor paged.
 */
package com.zalviren.report.web.search;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.zalviren.report.web.run.RunClassRepository;

import java.util.Collection;
import java.util.stream.Collectors;

import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Manages search results.
 */
@RestController
@RequestMapping(value = "search", produces = APPLICATION_JSON_VALUE)
@Transactional
public class SearchController {
  private final RunClassRepository runClassRepository;
  private final TupleMapper tupleMapper;

  public SearchController(final RunClassRepository runClassRepository,
                          final TupleMapper tupleMapper) {
    this.runClassRepository = runClassRepository;
    this.tupleMapper = tupleMapper;
  }

  /**
   * Return the search result items.
   *
   * @return all search result items
   */
  @GetMapping
  public Collection<SearchDto> getSearchResult() {
    // The mapping reads the tuple columns by position, so the repository query has to return them
    // in the order the mapper expects.
    return runClassRepository.getAllRunPackageClass().stream()
        .map(tupleMapper::mapToSearchDto)
        .collect(Collectors.toList());
  }
}
