/*
 * Creates a Run from an optional name, project and commit date and up to three inputs; only
 * jacocoManual lacks @Nullable.
 */
package com.zalviren.report.web.run;

import java.time.Instant;

import javax.annotation.Nullable;

public interface RunFactory {
    Run create(@Nullable String runName,
               @Nullable String projectName,
               @Nullable Instant commitDate,
               RunInput jacocoManual,
               @Nullable RunInput jacocoDiffblue,
               @Nullable RunInput dcover);
}
