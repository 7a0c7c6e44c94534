/*
 * Checks what the server does on starting against the empty database that the base class prepares:
 * the stored build version, the demo run seeded into it, and the redirect from the root to the
 * page. The redirect test uses the JDK HttpClient, which by default does not follow redirects, so
 * the 302 and its Location header stay visible.
 */
package com.zalviren.report.web;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;

class ServerStartTest extends ServerTest {

    @Autowired
    private ReportsProperties reportsProperties;

    @LocalServerPort
    private int port;

    @Test
    void createsTheSchemaAndStoresTheBuildVersion() {
        Map<?, ?> version = rest.getForObject("/cover-reports-version", Map.class);

        // The version must start with three dot-separated numbers; anything may follow.
        assertThat(reportsProperties.getVersion()).matches("\\d+\\.\\d+\\.\\d+.*");
        assertThat(version).isEqualTo(Map.of("id", reportsProperties.getVersion()));
    }

    @Test
    void insertsTheDemoRunIntoAnEmptyDatabase() {
        List<Map<String, Object>> latest = rest.getForObject("/run/latest", List.class);

        assertThat(latest).hasSize(1);
        Map<String, Object> demo = latest.get(0);
        assertThat(demo).containsEntry("project", "core-banking").containsEntry("name", "demo")
                .containsEntry("totalLineCount", 26).containsEntry("coveredLineCount", 17)
                .containsEntry("dcoverFileIncluded", true);

        List<Map<String, Object>> coverage = rest.getForObject("/coverage/run/" + demo.get("id"), List.class);
        // Keyed by type, the demo figures add up: 1+8+8+2+3+1+3 = 26, the total line count.
        // MANUAL, DIFFBLUE_UNION_MANUAL and DIFFBLUE give 1+8+8 = 17 covered lines.
        assertThat(coverage.stream().collect(Collectors.toMap(c -> c.get("lineCoverageType"), c -> c.get("value"))))
                .isEqualTo(Map.of("MANUAL", 1, "DIFFBLUE_UNION_MANUAL", 8, "DIFFBLUE", 8, "NOT_TESTED", 2,
                        "UNTESTABLE", 3, "NOT_WORTH_TESTING", 1, "EXCLUDED", 3, "UNKNOWN", 0));
    }

    @Test
    void redirectsTheRootToThePage() throws Exception {
        HttpClient client = HttpClient.newHttpClient();

        HttpResponse<String> root = client.send(request("/"), HttpResponse.BodyHandlers.ofString());
        assertThat(root.statusCode()).isEqualTo(302);
        assertThat(root.headers().firstValue("Location")).hasValue("http://localhost:" + port + "/ui");

        HttpResponse<String> page = client.send(request("/ui"), HttpResponse.BodyHandlers.ofString());
        assertThat(page.statusCode()).isEqualTo(200);
        assertThat(page.body()).contains("<title>Cover Reports</title>").contains("fetch('/run/latest')");
    }

    /**
     * Targets the random port the server was given, as this client has no root URI as
     * TestRestTemplate has.
     */
    private HttpRequest request(String path) {
        return HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).build();
    }
}
