/*
 * JPA entity for one name/value tag of a telemetry event. Many tags can link to the same
 * TelemetryEvent.
 */
package com.zalviren.report.web.telemetry;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;

@Entity
public class TelemetryEventTag {

    /**
     * allocationSize 1 means each insert draws the next value of telemetry_event_tag_pkey_seq.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "telemetryEventTagSequence")
    @SequenceGenerator(name = "telemetryEventTagSequence", sequenceName = "telemetry_event_tag_pkey_seq", allocationSize=1)
    private long id;

    private String name;
    private String value;

    /**
     * The lazy fetch loads the owning event only when it is accessed.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    private TelemetryEvent event;

    /**
     * No-argument constructor that JPA uses to create instances when it loads rows.
     */
    public TelemetryEventTag() {
    }

    public TelemetryEventTag(String name, String value, TelemetryEvent event) {
        this.name = name;
        this.value = value;
        this.event = event;
    }
}
