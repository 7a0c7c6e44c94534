package com.zalviren.report.web;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;

/**
 * Starts the server on an empty test database (created by postgres.sh) for each test class.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "spring.datasource.url=" + ServerTest.DATABASE_URL)
@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_CLASS)
public abstract class ServerTest {

    static final String DATABASE_URL = "jdbc:postgresql://localhost:5432/reports_test";

    @BeforeAll
    static void emptyDatabase() throws SQLException {
        try (Connection connection = DriverManager.getConnection(DATABASE_URL, "reports", "reports");
             Statement statement = connection.createStatement()) {
            statement.execute("DROP SCHEMA public CASCADE; CREATE SCHEMA public");
        }
    }
}
