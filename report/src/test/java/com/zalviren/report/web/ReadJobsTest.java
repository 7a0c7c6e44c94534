/*
 * Uploads two runs of one project once for the whole class, then checks the read endpoints against
 * figures that follow from those uploads. It covers run lists and structure, coverage by type at
 * each level, coverage over time, class details and summaries, line and output-code counts,
 * search, and telemetry statistics. The static run ids are shared state set by the first
 * @BeforeEach call, so the tests that read runs all see the same two. Helper methods fetch JSON
 * through the shared rest client and reshape it into maps and lists for comparison.
 */
package com.zalviren.report.web;

import static org.assertj.core.api.Assertions.assertThat;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;

/**
 * The read jobs over two runs of the shop project "org.team.app": build-41, committed 10 days ago with all files
 * (13 lines, 7 covered), and build-40, committed 70 days ago with the manual report only (5 covered), uploaded
 * after it.
 */
class ReadJobsTest extends ServerTest {

    /**
     * Fixed once at class load as a UTC date; expected commit dates and snapshot keys are all
     * built from this single value.
     */
    private static final LocalDate TODAY = LocalDate.now(ZoneOffset.UTC);

    /**
     * Static so the ids survive between tests, since JUnit creates a new test instance for each
     * method; null means the runs are not uploaded yet.
     */
    private static Object newerRunId;
    private static Object olderRunId;

    @BeforeEach
    void uploadTheTwoRunsOnce() {
        // Only the first test uploads; later tests reuse the stored ids instead of adding
        // duplicate runs.
        if (newerRunId == null) {
            // The run committed 10 days ago is uploaded first and the one committed 70 days ago
            // second, so upload order is the reverse of commit order.
            newerRunId = uploadShop(new HttpHeaders(), true, "build-41", "org.team.app", daysAgo(10) + "T10:15:00")
                    .getBody().get("id");
            olderRunId = uploadShop(new HttpHeaders(), false, "build-40", "org.team.app", daysAgo(70) + "T09:00:00")
                    .getBody().get("id");
        }
    }

    @Test
    void runs() {
        // containsExactly checks the order as well as the content: build-41 comes before build-40.
        assertThat(list("/run?project=org.team.app")).extracting(run -> run.get("name"))
                .containsExactly("build-41", "build-40");
        // dcoverFileIncluded is true for build-41, the upload that sent all files.
        assertThat(map("/run/" + newerRunId)).containsEntry("name", "build-41")
                .containsEntry("project", "org.team.app").containsEntry("dcoverFileIncluded", true);

        Map<String, Object> structure = map("/run/" + newerRunId + "/structure");
        // The run holds one package, so index 0 is com.acme.shop; packageId() and classId() rely
        // on the same position.
        Map<String, Object> shopPackage = ((List<Map<String, Object>>) structure.get("runPackages")).get(0);
        assertThat(shopPackage).containsEntry("name", "com.acme.shop");
        // Class names come back as short names, and containsExactlyInAnyOrder leaves their order
        // unchecked.
        assertThat((List<Map<String, Object>>) shopPackage.get("runClasses")).extracting(c -> c.get("name"))
                .containsExactlyInAnyOrder("Cart", "PriceFormatter");

        // the latest run is the one with the latest commit, not the last one uploaded
        assertThat(list("/run/latest")).singleElement().satisfies(latest -> assertThat(latest)
                .containsEntry("name", "build-41").containsEntry("project", "org.team.app")
                .containsEntry("totalLineCount", 13).containsEntry("coveredLineCount", 7));

        // Maps each method's display name, parameter types included, to its total and covered
        // lines. The totals add up to the run's 13 lines: Cart's four methods give 4+1+2+3 = 10
        // and format gives 3. toMap would throw if two methods shared a name.
        assertThat(list("/run/" + newerRunId + "/method").stream().collect(Collectors.toMap(
                method -> method.get("name"),
                method -> List.of(method.get("totalLineCount"), method.get("coveredLineCount")))))
                .isEqualTo(Map.of("add(java.lang.String, int)", List.of(4, 3), "getItems()", List.of(1, 0),
                        "save(java.io.File)", List.of(2, 0), "total()", List.of(3, 1), "format(long)", List.of(3, 2)));
    }

    @Test
    void coverage() {
        // Expected figure per line coverage type for the newer run. They sum to the run's 13
        // lines: 3+2+2+1+2+1+2+0 = 13.
        Map<String, Object> newerRunCoverage = Map.of("MANUAL", 3, "DIFFBLUE_UNION_MANUAL", 2, "DIFFBLUE", 2,
                "NOT_TESTED", 1, "UNTESTABLE", 2, "NOT_WORTH_TESTING", 1, "EXCLUDED", 2, "UNKNOWN", 0);
        assertThat(values(list("/coverage/run/" + newerRunId))).isEqualTo(newerRunCoverage);
        // The project, all-projects and latest-per-project views equal the newer run's figures;
        // build-40's figures are not added in.
        assertThat(values(list("/coverage/org.team.app"))).isEqualTo(newerRunCoverage);
        assertThat(values(list("/coverage/_all"))).isEqualTo(newerRunCoverage);
        assertThat(values((List<Map<String, Object>>) map("/coverage/project/latest?projectNames=org.team.app")
                .get("org.team.app"))).isEqualTo(newerRunCoverage);
        // The group "org" takes in org.team.app. The percentage is the value over the run's lines,
        // 3 / 13 = 23.08 once rounded to two places.
        assertThat(list("/coverage/org")).filteredOn("lineCoverageType", "MANUAL").singleElement()
                .satisfies(manual -> assertThat(manual).containsEntry("value", 3).containsEntry("percentage", 23.08));

        // The one package holds every class of the run, so its figures equal the run's.
        assertThat(values(list("/coverage/run/package/" + packageId()))).isEqualTo(newerRunCoverage);
        // Cart's figures sum to its 10 lines: 2+1+1+1+2+1+2+0 = 10.
        assertThat(values(list("/coverage/run/class/" + classId("Cart")))).isEqualTo(Map.of("MANUAL", 2,
                "DIFFBLUE_UNION_MANUAL", 1, "DIFFBLUE", 1, "NOT_TESTED", 1, "UNTESTABLE", 2, "NOT_WORTH_TESTING", 1,
                "EXCLUDED", 2, "UNKNOWN", 0));

        // history, oldest first, with the covered line count added to each run's figures
        for (String history : List.of("/coverage/project/org.team.app",
                "/coverage/project/org.team.app/package/com.acme.shop")) {
            // 5 is build-40's covered count and 7 is build-41's, so the older commit comes first
            // even though it was uploaded last.
            assertThat(list(history)).filteredOn("lineCoverageType", "COVERED_LINE_COUNT")
                    .extracting(c -> c.get("value")).containsExactly(5, 7);
        }
        // For Cart alone the covered count rises from 3 in build-40 to 4 in build-41.
        assertThat(list("/coverage/project/org.team.app/package/com.acme.shop/class/Cart"))
                .filteredOn("lineCoverageType", "COVERED_LINE_COUNT").extracting(c -> c.get("value"))
                .containsExactly(3, 4);
    }

    @Test
    void coverageOverTime() {
        // one snapshot a day for 30 days, each the end of its day, then one for now
        Map<String, Object> days = coveredLinesPerSnapshot("/coverage/group/org.team.app?filter=30d");
        // 31 keys cover the 30 past days plus today. The value stays at build-40's 5 up to 11 days
        // ago and becomes 7 from build-41's commit day, 10 days ago.
        assertThat(days).hasSize(31).containsEntry(daysAgo(30), 5).containsEntry(daysAgo(11), 5)
                .containsEntry(daysAgo(10), 7).containsEntry(TODAY.toString(), 7);

        // the first commit is between 60 and 210 days ago: one snapshot a week
        List<LocalDate> weeks = coveredLinesPerSnapshot("/coverage/group/org?filter=all").keySet().stream()
                .map(LocalDate::parse).collect(Collectors.toList());
        // Only the first gap is checked against the seven-day step; the final snapshot is checked
        // separately as today.
        assertThat(weeks.get(1)).isEqualTo(weeks.get(0).plusDays(7));
        assertThat(weeks.get(weeks.size() - 1)).isEqualTo(TODAY);

        // The 12m filter yields 13 snapshots, and the one for today shows build-41's 7 covered
        // lines.
        assertThat(coveredLinesPerSnapshot("/coverage/group/_all?filter=12m")).hasSize(13)
                .containsEntry(TODAY.toString(), 7);
    }

    @Test
    void coverageDetails() {
        // Classes are listed by fully qualified name, Cart before PriceFormatter.
        List<Map<String, Object>> classes = list("/coverage-details/run/" + newerRunId);
        assertThat(classes).extracting(c -> c.get("name"))
                .containsExactly("com.acme.shop.Cart", "com.acme.shop.PriceFormatter");
        Map<String, Object> cart = classes.get(0);
        // 30.0, 20.0 and 40.0 are 3, 2 and 4 of Cart's 10 lines, and the 6 lines not covered are
        // 10 minus the 4 covered.
        assertThat(cart).containsEntry("linesOfCode", 10).containsEntry("notCoveredLines", 6)
                .containsEntry("manualCoverage", 30.0).containsEntry("diffblueCoverage", 20.0)
                .containsEntry("totalCoverage", 40.0).containsEntry("diffblueTestCount", 3)
                .containsEntry("countOutputCodes", 4);
        // T000 is no code to show, nor an outcome equal to the method's testability code
        assertThat(((List<Map<String, Object>>) cart.get("methods")).stream().collect(Collectors.toMap(
                method -> method.get("name"),
                method -> method.get("testabilityCode") + "/" + method.get("outcomeCode"))))
                .isEqualTo(Map.of("add(java.lang.String, int)", "null/R013", "getItems()", "T005/null",
                        "save(java.io.File)", "T023/null", "total()", "T033/null"));
        // PriceFormatter has no output codes, so all 4 of the run's codes belong to Cart.
        assertThat(classes.get(1)).containsEntry("countOutputCodes", 0);

        // The project, package and single-class views return the same details, because the latest
        // run has one package.
        assertThat(list("/coverage-details/org.team.app")).isEqualTo(classes);
        assertThat(list("/coverage-details/run/package/" + packageId())).isEqualTo(classes);
        assertThat(map("/coverage-details/run/class/" + classId("Cart"))).isEqualTo(cart);
        // Id 0 matches no class and gives 404 rather than an empty body.
        assertThat(rest.getForEntity("/coverage-details/run/class/0", Map.class).getStatusCode())
                .isEqualTo(HttpStatus.NOT_FOUND);

        // 53.85 is the 7 covered lines of 13, and 30.77 is 4 of 13, both rounded to two places.
        Map<String, Object> summary = Map.of("linesOfCode", 13, "coveredLines", 7, "diffblueTestCount", 4,
                "diffblueCoverage", 30.77, "totalCoverage", 53.85);
        assertThat(map("/coverage-details/summary/run/" + newerRunId)).isEqualTo(summary);
        assertThat(map("/coverage-details/summary/group/org")).containsAllEntriesOf(summary)
                .containsEntry("projectCount", 1);
        // The older run, sent with the manual report only, has 5 covered lines and a Diffblue
        // coverage of 0.0.
        assertThat(map("/coverage-details/summary/run/" + olderRunId)).containsEntry("coveredLines", 5)
                .containsEntry("diffblueCoverage", 0.0);
        // A group that matches no project gives zeros rather than an error.
        assertThat(map("/coverage-details/summary/group/unknown")).containsEntry("projectCount", 0)
                .containsEntry("linesOfCode", 0).containsEntry("totalCoverage", 0);
    }

    @Test
    void counts() {
        String cart = "/run/class/" + classId("Cart");
        String shopPackage = "/run/package/" + packageId();
        // The package holds both classes, giving 13 lines; Cart alone has 10.
        assertThat(number("/line-count" + shopPackage)).isEqualTo(13);
        assertThat(number("/line-count" + cart)).isEqualTo(10);

        // by method: PriceFormatter.format has no report.json metrics, so its manual line counter counts
        for (String path : List.of("/org.team.app", "/run/" + newerRunId, shopPackage)) {
            // The project, the newer run and its package give the same counts, because the
            // project's latest run is that run and it has this one package.
            assertThat(number("/uncovered-lines" + path)).isEqualTo(7);
            assertThat(number("/output-codes" + path)).isEqualTo(4);
        }
        // Cart's 6 matches notCoveredLines in its details, so the seventh uncovered line is
        // PriceFormatter's.
        assertThat(number("/uncovered-lines" + cart)).isEqualTo(6);
        assertThat(number("/output-codes" + cart)).isEqualTo(4);
        assertThat(number("/output-codes/run/class/" + classId("PriceFormatter"))).isEqualTo(0);
        // The older run, uploaded with the manual report only, has no output codes.
        assertThat(number("/output-codes/run/" + olderRunId)).isEqualTo(0);
    }

    @Test
    void search() {
        // Rows point to build-40, the run uploaded last, not to build-41, the latest commit; there
        // is one row per class, and the order is checked.
        assertThat(list("/search")).filteredOn("projectName", "org.team.app")
                .extracting(r -> List.of(r.get("runId"), r.get("runName"), r.get("packageName"), r.get("className")))
                .containsExactly(List.of(olderRunId, "build-40", "com.acme.shop", "Cart"),
                        List.of(olderRunId, "build-40", "com.acme.shop", "PriceFormatter"));
    }

    @Test
    void telemetry() {
        // CLI has two users, alice and bob, each with a Start and a Complete event; carol sends
        // only a Complete event for the Plugin.
        event("Write Tests Start", "alice", "{\"Product\": \"Cover CLI\", \"Version\": \"2026.11\"}");
        event("Write Tests Complete", "alice", "{\"Product\": \"Cover CLI\", \"Tests generated\": 12}");
        event("Write Tests Start", "bob", "{\"Product\": \"Cover CLI\"}");
        // The test count arrives as the string "5" here and is still added: 12 + 5 = 17.
        event("Write Tests Complete", "bob", "{\"Product\": \"Cover CLI\", \"Tests generated\": \"5\"}");
        event("Write Tests Complete", "carol", "{\"Product\": \"Cover Plugin\", \"Tests generated\": 3}");

        // Each inner list holds one count per reported day, and all events fall on today. CLI: 2
        // users, 2 operations, 17 tests.
        assertThat(dailyCounts("CLI")).isEqualTo(List.of(List.of(2), List.of(2), List.of(17)));
        // The Plugin has 1 user and 3 tests but no operation day, since carol sent no Start event;
        // the path also names the product in lower case.
        assertThat(dailyCounts("plugin")).isEqualTo(List.of(List.of(1), List.of(), List.of(3)));
    }

    /**
     * Gives yyyy-MM-dd text, the same form as the first ten characters of a commitDate.
     */
    private static String daysAgo(int days) {
        return TODAY.minusDays(days).toString();
    }

    private List<Map<String, Object>> list(String path) {
        return rest.getForObject(path, List.class);
    }

    private Map<String, Object> map(String path) {
        return rest.getForObject(path, Map.class);
    }

    private long number(String path) {
        return rest.getForObject(path, Long.class);
    }

    /**
     * Reads the structure again on each call and takes the first package, which is the run's only
     * one.
     */
    private Object packageId() {
        return ((List<Map<String, Object>>) map("/run/" + newerRunId + "/structure").get("runPackages"))
                .get(0).get("id");
    }

    /**
     * orElseThrow fails the test when no class in the package has the given name.
     */
    private Object classId(String name) {
        return ((List<Map<String, Object>>) ((List<Map<String, Object>>) map("/run/" + newerRunId + "/structure")
                .get("runPackages")).get(0).get("runClasses")).stream()
                .filter(c -> c.get("name").equals(name)).findFirst().orElseThrow().get("id");
    }

    /**
     * toMap throws on a repeated coverage type, so the response must list each type once.
     */
    private static Map<Object, Object> values(List<Map<String, Object>> coverage) {
        return coverage.stream().collect(Collectors.toMap(c -> c.get("lineCoverageType"), c -> c.get("value")));
    }

    /**
     * LinkedHashMap keeps the response order, so the first and last snapshots can be checked. A
     * later entry for the same day replaces the value but keeps the key's original position.
     */
    private Map<String, Object> coveredLinesPerSnapshot(String path) {
        Map<String, Object> snapshots = new LinkedHashMap<>();
        // substring(0, 10) keeps the yyyy-MM-dd part of the commit date as the key.
        list(path).stream().filter(c -> c.get("lineCoverageType").equals("COVERED_LINE_COUNT"))
                .forEach(c -> snapshots.put(c.get("commitDate").toString().substring(0, 10), c.get("value")));
        return snapshots;
    }

    private void event(String name, String user, String properties) {
        // Builds the JSON by joining strings, with name and user inserted unescaped, so they must
        // contain no quotes; properties is pasted in as a raw JSON object.
        String event = "{\"eventName\": \"" + name + "\", \"projectToken\": \"shop\", \"distinctId\": \"" + user
                + "\", \"properties\": " + properties + "}";
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The body is a plain String, so the content type is set to JSON explicitly; every event
        // must be acknowledged with this status message.
        assertThat(rest.postForObject("/telemetry/event", new HttpEntity<>(event, headers), Map.class))
                .containsEntry("statusMessage", "Event Logged Successfully");
    }

    private List<List<Object>> dailyCounts(String productType) {
        Map<String, Object> statistics = map("/telemetry/statistics/" + productType);
        // Returns three lists in a fixed order, users, then operations, then tests, each holding
        // the count of every day the server reports.
        return List.of("countOfUniqueUsersPerDay", "countOfWriteTestOperationsPerDay", "countOfTestsProducedPerDay")
                .stream().map(key -> ((List<Map<String, Object>>) statistics.get(key)).stream()
                        .map(day -> day.get("count")).collect(Collectors.toList()))
                .collect(Collectors.toList());
    }
}
