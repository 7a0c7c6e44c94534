/*
 * Unchecked error for a report JSON that cannot be parsed; keeps the cause.
 */
package com.zalviren.report.web.run.read;

public class InvalidDcoverReportException extends RuntimeException {

  static final String MESSAGE = "Failed to parse DCover report.json";

  public InvalidDcoverReportException(Throwable cause) {
    super(MESSAGE, cause);
  }
}
