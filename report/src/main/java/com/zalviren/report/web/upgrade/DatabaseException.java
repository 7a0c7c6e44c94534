/*
 * Unchecked wrapper for a Liquibase failure while running schema change sets.
 */
package com.zalviren.report.web.upgrade;

public class DatabaseException extends RuntimeException {
    public DatabaseException(Throwable cause) {
        super("Failed to execute upgrade script", cause);
    }
}
