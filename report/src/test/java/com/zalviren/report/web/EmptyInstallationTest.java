/*
 * Starts the server without the demo project and checks two things: the latest-runs list is empty,
 * and the all-projects summary reports zero for each count and percentage.
 */
package com.zalviren.report.web;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;

/**
 * With this property false, no demo run is required, so the checks below see an installation that
 * holds no runs.
 */
@TestPropertySource(properties = "reports.demo-project-required=false")
class EmptyInstallationTest extends ServerTest {

    @Test
    void summarisesNoProjectsWithoutTheDemoRun() {
        assertThat(rest.getForObject("/run/latest", List.class)).isEmpty();

        // "_all" is the group covering every project; with nothing uploaded, all five figures are
        // 0.
        assertThat(rest.getForObject("/coverage-details/summary/group/_all", Map.class))
                .containsEntry("projectCount", 0).containsEntry("linesOfCode", 0).containsEntry("coveredLines", 0)
                .containsEntry("diffblueTestCount", 0).containsEntry("totalCoverage", 0);
    }
}
