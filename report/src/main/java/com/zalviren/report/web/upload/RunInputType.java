/*
 * Lists the kinds of input that can be uploaded, each with a code and a group. The code is the
 * prefix for the multipart request keys built below.
 */
package com.zalviren.report.web.upload;

/**
 * The possible input types.
 */
public enum RunInputType {

  DCOVER("dcover1", "dcover"), JACOCO_MANUAL("jacoco1", "jacoco"), JACOCO_DIFFBLUE("jacoco2", "jacoco");

  private final String code;
  private final String group;

  RunInputType(String code, String group) {
    this.code = code;
    this.group = group;
  }

  public String getCode() {
    return code;
  }

  public String getGroup() {
    return group;
  }

  String getTypeKey() {
    return code + "_type";
  }

  String getMetadataKey() {
    return code + "_metadata";
  }

  /**
   * For DCOVER this gives dcover1_file.
   */
  String getFileKey() {
    return code + "_file";
  }
}
