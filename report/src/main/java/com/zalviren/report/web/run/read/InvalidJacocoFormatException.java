/*
 * Unchecked error for unusable JaCoCo XML; SOURCE_FILE_MSG covers reports with no sourcefile
 * elements.
 */
package com.zalviren.report.web.run.read;

public class InvalidJacocoFormatException extends RuntimeException {

  static final String SOURCE_FILE_MSG =
      "No <sourcefile> tags exist in the JaCoCo xml coverage report. This may be because you are building "
          + "your classes without debug symbols. Please enable debug symbols.";

  public InvalidJacocoFormatException(String message) {
    super(message);
  }
}
