/*
 * Drives the running server over HTTP to check jobs that restructure stored runs and project
 * groups, reading each result back through the /run endpoints. Runs are uploaded with the base
 * class's uploadShop. Group ids come from ProjectGroupRepository by fully qualified name. That
 * name changes after every move or rename, so each lookup must use the group's current name.
 */
package com.zalviren.report.web;

import static org.assertj.core.api.Assertions.assertThat;

import com.zalviren.report.web.project.ProjectGroupRepository;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;

/**
 * The jobs that change what was uploaded: deleting runs, and creating, moving, renaming and removing project groups.
 */
class ReorganisingJobsTest extends ServerTest {

    @Autowired
    private ProjectGroupRepository projectGroupRepository;

    @Test
    void deletesARun() {
        Object id = uploadShop(new HttpHeaders(), true, "build-1", "scratch", daysAgo(1) + "T00:00:00")
                .getBody().get("id");

        rest.delete("/run/" + id);

        assertThat(rest.getForEntity("/run/" + id, Map.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(list("/run?project=scratch")).isEmpty();
    }

    @Test
    void projectGroups() {
        // Uploading under acme.tools.cli also creates the groups acme and acme.tools, which is how
        // groupId("acme") finds a group below.
        Object runId = uploadShop(new HttpHeaders(), true, "build-1", "acme.tools.cli", daysAgo(2) + "T00:00:00")
                .getBody().get("id");
        Object platform = rest.postForObject("/project-group/create/platform", null, Long.class);
        assertThat(list("/project-group/top-level")).extracting(g -> g.get("name")).contains("platform");

        // Moving acme under platform rewrites the run's project from acme.tools.cli to
        // platform.acme.tools.cli.
        post("/project-group/move/" + groupId("acme") + "/" + platform);
        assertThat(map("/run/" + runId)).containsEntry("project", "platform.acme.tools.cli");
        // The rename changes the prefix, so acme is afterwards found as infra.acme, the name the
        // next move must use.
        post("/project-group/rename/" + platform + "/infra");
        assertThat(map("/run/" + runId)).containsEntry("project", "infra.acme.tools.cli");
        // Target 0 moves the group back to the top level, dropping the infra prefix.
        post("/project-group/move/" + groupId("infra.acme") + "/0");
        assertThat(map("/run/" + runId)).containsEntry("project", "acme.tools.cli");

        Object archive = rest.postForObject("/project-group/create/archive", null, Long.class);
        // move-runs hands the runs to archive itself instead of nesting the group under it, so the
        // project becomes just archive.
        post("/project-group/move-runs/" + groupId("acme.tools.cli") + "/" + archive);
        assertThat(map("/run/" + runId)).containsEntry("project", "archive");
        rest.delete("/project-group/remove/" + archive);
        assertThat(rest.getForEntity("/run/" + runId, Map.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    @Test
    void uploadsJoinTheGroupsThatTheirNamesEndWith() {
        uploadShop(new HttpHeaders(), true, "build-1", "zeta.kit.cli", daysAgo(3) + "T00:00:00");
        uploadShop(new HttpHeaders(), true, "build-2", "zeta.web", daysAgo(3) + "T00:00:00");
        // kit.cli is the tail of zeta.kit.cli, so this upload joins that group instead of making a
        // kit.cli one. That leaves two runs there, newest commit first, and none under kit.cli.
        uploadShop(new HttpHeaders(), true, "build-3", "kit.cli", daysAgo(2) + "T00:00:00");

        assertThat(list("/run?project=zeta.kit.cli")).extracting(run -> run.get("name"))
                .containsExactly("build-3", "build-1");
        assertThat(list("/run?project=zeta.web")).hasSize(1);
        assertThat(list("/run?project=kit.cli")).isEmpty();

        // no name: the default group, which has none
        Object nameless = uploadShop(new HttpHeaders(), false, "build-4", "", daysAgo(1) + "T00:00:00")
                .getBody().get("id");
        assertThat(map("/run/" + nameless)).containsEntry("project", null);
    }

    /**
     * Gives the date part of a commit_date in UTC, so the uploads stay a fixed number of days back
     * and keep their order whenever the test runs.
     */
    private static String daysAgo(int days) {
        return LocalDate.now(ZoneOffset.UTC).minusDays(days).toString();
    }

    private List<Map<String, Object>> list(String path) {
        return rest.getForObject(path, List.class);
    }

    private Map<String, Object> map(String path) {
        return rest.getForObject(path, Map.class);
    }

    private void post(String path) {
        // Each reorganising post must answer 204 No Content, so a refused job fails at its own
        // call.
        assertThat(rest.postForEntity(path, null, Void.class).getStatusCode()).isEqualTo(HttpStatus.NO_CONTENT);
    }

    private long groupId(String fullyQualifiedName) {
        return projectGroupRepository.findByFullyQualifiedName(fullyQualifiedName).getId();
    }
}
