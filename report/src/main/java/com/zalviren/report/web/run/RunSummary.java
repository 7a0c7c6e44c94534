/*
 * Immutable read model filled by the JPQL constructor expressions in RunRepository. Those select
 * lists pass id, name, project, creation date, commit date and the dcover flag in exactly the
 * order of this constructor's parameters, so changing either side means changing the other. The
 * getters just return the stored values.
 */
package com.zalviren.report.web.run;

import java.time.Instant;

public class RunSummary {
    private final Long id;
    private final String name;
    private final String project;
    private final Instant createdDate;
    private final Instant commitDate;
    private final Boolean dcoverFileIncluded;

    public RunSummary(final Long id,
                      final String name,
                      final String project,
                      final Instant createdDate,
                      final Instant commitDate,
                      final Boolean dcoverFileIncluded) {
        this.id = id;
        this.name = name;
        this.project = project;
        this.createdDate = createdDate;
        this.commitDate = commitDate;
        this.dcoverFileIncluded = dcoverFileIncluded;
    }

    /**
     * Unboxes the Long id, which the queries always take from the run's primary key.
     */
    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProject() {
        return project;
    }

    public Instant getCreatedDate() {
        return createdDate;
    }

    public Instant getCommitDate() {
        return commitDate;
    }

    public Boolean getDcoverFileIncluded() {
        return dcoverFileIncluded;
    }
}
