/*
 * Posts the shop files to /report/upload on the running server. It checks the answer, the stored
 * run, the project groups made from the dotted project name, and the refusal of forms without a
 * usable manual report. The repositories are read directly to see what was stored beyond what the
 * HTTP answers show. The last test clears runs, recreates the demo project with
 * DemoProjectManager, and checks that a real upload removes it.
 */
package com.zalviren.report.web.upload;

import static org.assertj.core.api.Assertions.assertThat;

import com.zalviren.report.web.ServerTest;
import com.zalviren.report.web.project.ProjectGroup;
import com.zalviren.report.web.project.ProjectGroupRepository;
import com.zalviren.report.web.run.DemoProjectManager;
import com.zalviren.report.web.run.RunRepository;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

class UploadTest extends ServerTest {

    @Autowired
    private ProjectGroupRepository projectGroupRepository;

    @Autowired
    private RunRepository runRepository;

    @Autowired
    private DemoProjectManager demoProjectManager;

    @Test
    @Transactional
    void storesTheRunAndAnswersWithItsFigures() {
        ResponseEntity<Map> response =
                uploadShop(new HttpHeaders(), true, "build-41", "org.team.app", "2026-11-20T10:15:00");

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        Map<String, Object> body = response.getBody();
        // 13 lines, of which 7 are covered by either file; 3 Diffblue tests in Cart and 1 in PriceFormatter
        assertThat(body).containsEntry("name", "build-41").containsEntry("project", "org.team.app")
                .containsEntry("totalLineCount", 13).containsEntry("coveredLineCount", 7)
                .containsEntry("diffblueTestCount", 4);
        Object id = body.get("id");
        // The answer carries _links.self, whose href ends with the path where the run is read
        // back.
        assertThat(((Map<?, ?>) ((Map<?, ?>) body.get("_links")).get("self")).get("href").toString())
                .endsWith("/run/" + id);

        // Read back, the commit date has gained a Z: the upload time, sent without a zone, is
        // stored as UTC.
        Map<String, Object> stored = rest.getForObject("/run/" + id, Map.class);
        assertThat(stored).containsEntry("name", "build-41").containsEntry("project", "org.team.app")
                .containsEntry("commitDate", "2026-11-20T10:15:00Z").containsEntry("dcoverFileIncluded", true);

        // The dotted name becomes a chain of groups, each named by its last segment: app under
        // org.team under org.
        ProjectGroup app = projectGroupRepository.findByFullyQualifiedName("org.team.app");
        assertThat(app.getName()).isEqualTo("app");
        assertThat(app.getParent().getFullyQualifiedName()).isEqualTo("org.team");
        assertThat(app.getParent().getParent().getFullyQualifiedName()).isEqualTo("org");
    }

    @Test
    void refusesAnUploadWithoutItsManualReport() {
        MultiValueMap<String, Object> withoutManualReport = new LinkedMultiValueMap<>();
        withoutManualReport.add("jacoco2_file", shopFile("diffblue-jacoco.xml"));
        MultiValueMap<String, Object> emptyManualReport = new LinkedMultiValueMap<>();
        // Overriding getFilename gives the part a filename, so it goes out as a file upload, just
        // an empty one.
        emptyManualReport.add("jacoco1_file", new ByteArrayResource(new byte[0]) {
            @Override
            public String getFilename() {
                return "manual-jacoco.xml";
            }
        });

        // A missing jacoco1_file and a zero-byte one must both give 400; neither form carries the
        // other fields either.
        for (MultiValueMap<String, Object> form : List.of(withoutManualReport, emptyManualReport)) {
            ResponseEntity<Map> response = rest.postForEntity("/report/upload", new HttpEntity<>(form), Map.class);
            assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        }
    }

    @Test
    void removesTheDemoProjectOnceARunIsUploaded() {
        // Clearing runs first makes the outcome independent of what other tests in this class
        // uploaded before it.
        runRepository.deleteAll();
        demoProjectManager.create();
        assertThat(runRepository.findSummaryByProjectAndName("core-banking", "demo")).hasSize(1);

        assertThat(uploadShop(new HttpHeaders(), true, "build-42", "shop", "2026-11-21T10:15:00").getStatusCode())
                .isEqualTo(HttpStatus.OK);

        // The upload deletes the demo run and its core-banking group, while the new run is stored
        // under shop.
        assertThat(runRepository.findSummaryByProjectAndName("core-banking", "demo")).isEmpty();
        assertThat(projectGroupRepository.findByFullyQualifiedNameEndsWith("core-banking")).isEmpty();
        assertThat(runRepository.findSummaryByProjectAndName("shop", "build-42")).hasSize(1);
    }
}
