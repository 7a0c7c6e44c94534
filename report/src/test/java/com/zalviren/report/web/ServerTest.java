package com.zalviren.report.web;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StreamUtils;

/**
 * Starts the server on an empty test database (created by postgres.sh) for each test class.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "spring.datasource.url=" + ServerTest.DATABASE_URL)
@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_CLASS)
public abstract class ServerTest {

    /**
     * The server and emptyDatabase must share this database, or the schema dropped would not be
     * the one the server fills.
     */
    static final String DATABASE_URL = "jdbc:postgresql://localhost:5432/reports_test";

    @Autowired
    protected TestRestTemplate rest;

    /**
     * Runs before this class's server starts. Because the context closes after each class, every
     * test class gets a newly built schema and demo run.
     */
    @BeforeAll
    static void emptyDatabase() throws SQLException {
        try (Connection connection = DriverManager.getConnection(DATABASE_URL, "reports", "reports");
             Statement statement = connection.createStatement()) {
            // CASCADE drops every table, sequence and view in public. Recreating the schema leaves
            // it empty for the server to fill.
            statement.execute("DROP SCHEMA public CASCADE; CREATE SCHEMA public");
        }
    }

    /**
     * A file of the small "shop" project in src/test/resources/shop: its two JaCoCo reports and its report.json.
     */
    protected static ClassPathResource shopFile(String name) {
        return new ClassPathResource("shop/" + name);
    }

    protected static String shopFileContents(String name) throws IOException {
        return StreamUtils.copyToString(shopFile(name).getInputStream(), StandardCharsets.UTF_8);
    }

    /**
     * Uploads the shop project's files as the command line client does: its manual JaCoCo report and, unless told
     * otherwise, its Diffblue JaCoCo report and report.json.
     */
    protected ResponseEntity<Map> uploadShop(HttpHeaders headers, boolean withDiffblueFiles, String runName,
                                             String project, String commitDate) {
        // A map of resources makes the template send multipart form data. The part names are those
        // the upload endpoint reads.
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("jacoco1_file", shopFile("manual-jacoco.xml"));
        // Without these, only the manual report is sent, as a run with no dcover file.
        if (withDiffblueFiles) {
            form.add("jacoco2_file", shopFile("diffblue-jacoco.xml"));
            form.add("dcover1_file", shopFile("report.json"));
        }
        form.add("group_name", runName);
        form.add("project", project);
        form.add("commit_date", commitDate);
        return rest.postForEntity("/report/upload", new HttpEntity<>(form, headers), Map.class);
    }
}
