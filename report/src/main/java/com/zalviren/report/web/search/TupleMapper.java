package com.zalviren.report.web.search;

import javax.persistence.Tuple;

import org.springframework.stereotype.Component;

/**
 * Responsible for converting a javax.persistence.Tuple into a SearchDto
 */
@Component
public class TupleMapper {

  /**
   * Maps results to SearchDto objects
   *
   * @param tuple Tuple to map.
   * @return SearchDto.
   */
  public SearchDto mapToSearchDto(final Tuple tuple) {
    // Columns are read by position, so the repository query must select the seven values in this
    // exact order. A wrong index or type makes Tuple.get throw IllegalArgumentException.
    return new SearchDto(
        tuple.get(0, String.class),
        tuple.get(1, Integer.class),
        tuple.get(2, String.class),
        tuple.get(3, Integer.class),
        tuple.get(4, String.class),
        tuple.get(5, Integer.class),
        tuple.get(6, String.class)
    );
  }
}
