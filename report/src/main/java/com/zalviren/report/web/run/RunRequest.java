/*
 * JPA entity that stores one upload request: the target run id, optional run and project names,
 * and the report contents kept as strings. Spring Data auditing stamps the creation time when the
 * entity is persisted. Each of the three RunInput methods wraps one stored content together with
 * its RunInputType name and its string length. Equality depends only on the generated id.
 */
package com.zalviren.report.web.run;

import com.zalviren.report.web.upload.RunInputType;

import java.time.Instant;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;

import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

@Entity
@EntityListeners(AuditingEntityListener.class)
public class RunRequest {

    /**
     * With allocationSize 1, every insert takes the next sequence value, and this setting has to
     * match the database sequence's increment.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "runRequestSequence")
    @SequenceGenerator(name = "runRequestSequence",
        sequenceName = "run_request_pkey_seq",
        allocationSize = 1)
    private long id;

    private long runId;

    @Nullable
    private String runName;

    @Nullable
    private String projectName;

    /**
     * Not marked nullable, and jacocoManualRunInput reads its length directly, so it must be set
     * for that call to succeed.
     */
    private String jacocoManual;

    /**
     * jacocoDiffblueRunInput calls length() on this value, so that method needs it to be non-null.
     */
    @Nullable
    private String jacocoDiffblue;

    /**
     * dcoverRunInput calls length() on this value in the same way, so that method needs it to be
     * non-null too.
     */
    @Nullable
    private String dcover;

    /**
     * Null until the auditing listener fills it in on first persist.
     */
    @CreatedDate
    private Instant createdDate;

    /**
     * No-argument constructor needed by JPA to create instances when loading them.
     */
    public RunRequest() {

    }

    /**
     * Leaves id and createdDate unset, since persistence assigns them.
     */
    public RunRequest(final long runId,
               final @Nullable String runName,
               final @Nullable String projectName,
               final String jacocoManual,
               final @Nullable String jacocoDiffblue,
               final @Nullable String dcover) {
        this.runId = runId;
        this.runName = runName;
        this.projectName = projectName;
        this.jacocoManual = jacocoManual;
        this.jacocoDiffblue = jacocoDiffblue;
        this.dcover = dcover;
    }

    /**
     * The size passed is the String length in UTF-16 characters, not in bytes.
     */
    public RunInput jacocoManualRunInput() {
        return new RunInput(
            RunInputType.JACOCO_MANUAL.name(),
            jacocoManual,
            jacocoManual.length()
        );
    }

    public RunInput jacocoDiffblueRunInput() {
        return new RunInput(
            RunInputType.JACOCO_DIFFBLUE.name(),
            jacocoDiffblue,
            jacocoDiffblue.length()
        );
    }

    public RunInput dcoverRunInput() {
        return new RunInput(
            RunInputType.DCOVER.name(),
            dcover,
            dcover.length()
        );
    }

    public long getId() {
        return id;
    }

    public long getRunId() {
        return runId;
    }

    public @Nullable String getRunName() {
        return runName;
    }

    public @Nullable String getProjectName() {
        return projectName;
    }

    public String getJacocoManual() {
        return jacocoManual;
    }

    public @Nullable String getJacocoDiffblue() {
        return jacocoDiffblue;
    }

    public @Nullable String getDcover() {
        return dcover;
    }

    public Instant getCreatedDate() {
        return createdDate;
    }

    /**
     * Compares ids only, so two unsaved requests, both with id 0, are equal to each other.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RunRequest runRequest = (RunRequest) o;
        return id == runRequest.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
