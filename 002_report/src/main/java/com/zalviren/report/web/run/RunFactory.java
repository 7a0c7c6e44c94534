package com.zalviren.report.web.run;

import java.time.Instant;

import javax.annotation.Nullable;

public interface RunFactory {
    Run create(@Nullable String projectName,
               @Nullable String runName,
               @Nullable Instant commitDate,
               RunInput jacocoInput,
               @Nullable RunInput dcoverInput,
               @Nullable RunInput lcovInput);
}
