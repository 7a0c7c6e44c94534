package com.zalviren.report.web.run;

/**
 * A file uploaded to create a {@link Run}.
 */
public class RunInput {

  private final String name;
  private final String contents;
  private final long size;

  /**
   * Holds the whole file contents in memory. size is passed in, not derived from contents.
   */
  public RunInput(String name, String contents, long size) {
    this.name = name;
    this.contents = contents;
    this.size = size;
  }

  public String getContents() {
    return contents;
  }
}
