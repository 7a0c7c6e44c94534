/*
 * Holds a class's test count read from JSON, skipping unknown keys.
 */
package com.zalviren.cover.report;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClassMetrics {

  public long CompleteTestCount;
}
