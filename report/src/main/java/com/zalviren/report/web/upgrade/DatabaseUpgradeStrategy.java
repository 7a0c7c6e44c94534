/*
 * Runs Liquibase change sets from one master changelog on demand, filtered by context. The upgrade
 * controller runs the init context, and the upgrader later runs the upgrade context. Both go
 * through runSchema, which sets the changelog and contexts on the single shared SpringLiquibase
 * before updating.
 */
package com.zalviren.report.web.upgrade;

import javax.sql.DataSource;

import liquibase.exception.LiquibaseException;
import liquibase.integration.spring.SpringLiquibase;

import org.jetbrains.annotations.VisibleForTesting;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DatabaseUpgradeStrategy {
    @VisibleForTesting
    static final String CHANGE_LOG_PATH = "classpath:db/changelog/db.changelog-master.xml";

    private final SpringLiquibase springLiquibase;

    @Autowired
    public DatabaseUpgradeStrategy(DataSource dataSource) {
        this(dataSource, new SpringLiquibase());
    }

    @VisibleForTesting
    DatabaseUpgradeStrategy(DataSource dataSource, SpringLiquibase springLiquibase) {
        this.springLiquibase = springLiquibase;
        this.springLiquibase.setDataSource(dataSource);

        // The schema update will be applied manually with an upgrade script.
        // Disable the automatic updates on application start-up
        this.springLiquibase.setShouldRun(false);
    }

    /**
     * Only change sets whose context matches run. Changelog and contexts stay set on the shared
     * instance afterwards, so each call sets both again.
     */
    public void runSchema(String contexts, String changeLog) {
        springLiquibase.setChangeLog(changeLog);
        springLiquibase.setContexts(contexts);
        performUpdate();
    }

    void init() {
        runSchema("init", CHANGE_LOG_PATH);
    }

    void upgrade() {
        runSchema("upgrade", CHANGE_LOG_PATH);
    }

    private void performUpdate() {
        try {
            // afterPropertiesSet is what performs the update, and only while shouldRun is true;
            // the flag is left true after the first call.
            springLiquibase.setShouldRun(true);
            springLiquibase.afterPropertiesSet();
        } catch (LiquibaseException e) {
            throw new DatabaseException(e);
        }
    }
}
