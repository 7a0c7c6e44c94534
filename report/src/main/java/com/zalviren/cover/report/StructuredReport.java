package com.zalviren.cover.report;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * The part of Diffblue Cover's report.json that Cover Reports reads.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StructuredReport {

  /**
   * Metrics per fully qualified class name.
   */
  public Map<String, ClassMetrics> Classes;

  /**
   * Metrics per method, keyed {@code <fully.qualified.Class.method>:<descriptor>}.
   */
  public Map<String, MethodMetrics> Methods;

  /**
   * Description per output code.
   */
  public Map<String, String> Codes;
}
