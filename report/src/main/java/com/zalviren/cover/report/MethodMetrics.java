/*
 * Holds one method's metrics from JSON; the public field names are the JSON keys, and unknown keys
 * are skipped.
 */
package com.zalviren.cover.report;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MethodMetrics {

  public String PerMethodTestability;

  public String PerMethodOutcome;

  public long CompleteTestCount;

  public List<Integer> LineNumbers;
}
