/*
 * Response body for a stored event: its generated id and a fixed status message.
 */
package com.zalviren.report.web.telemetry;

public class TelemetryResponse {
    public final long id;
    public final String statusMessage;

    public TelemetryResponse(long id) {
        this.id = id;
        this.statusMessage = "Event Logged Successfully";
    }
}
