/*
 * JPA entity for one posted telemetry event, also used as the request body that Jackson binds.
 * Jackson fills name, project and user id through the annotated constructor and turns extra
 * object-valued properties into tags. On save, the tags are persisted along with the event, and
 * the auditing listener sets createdDate, which the repository's per-day queries group on.
 */
package com.zalviren.report.web.telemetry;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;

import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

@Entity
@EntityListeners(AuditingEntityListener.class)
public class TelemetryEvent {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "telemetryEventSequence")
    @SequenceGenerator(name = "telemetryEventSequence", sequenceName = "telemetry_event_pkey_seq", allocationSize=1)
    private long id;

    private String name;
    private String project;
    private String userId;
    /**
     * Set when Jackson builds the object from the request, not when it is saved; the no-argument
     * constructor leaves it null.
     */
    private Instant timestamp;

    @CreatedDate
    private Instant createdDate;

    /**
     * The tag side owns the join, so each tag must reference this event, which setTags does by
     * passing this.
     */
    @OneToMany(mappedBy = "event", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<TelemetryEventTag> tags;

    public TelemetryEvent() {
    }

    public TelemetryEvent(@JsonProperty("eventName") String name,
                          @JsonProperty("projectToken") String project,
                          @JsonProperty("distinctId") String userId) {
        this.name = name;
        this.project = project;
        this.userId = userId;
        this.timestamp = Instant.now();
    }

    /**
     * Jackson calls this for a JSON property that matches no constructor parameter. The property
     * name is dropped, and each entry of its object becomes a tag, with null values kept as null
     * rather than the text "null".
     */
    @JsonAnySetter
    void setTags(String key, HashMap<String, Object> value) {
        this.tags = value.entrySet().stream()
                .map(e -> new TelemetryEventTag(e.getKey(), Objects.toString(e.getValue(), null), this))
                .collect(Collectors.toList());
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProject() {
        return project;
    }

    public String getUserId() {
        return userId;
    }

    public Instant getTimestamp() {
        return timestamp;
    }

    public List<TelemetryEventTag> getTags() {
        return tags;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TelemetryEvent that = (TelemetryEvent) o;
        // Identity is the generated id alone, which is 0 for every event before it is saved.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
