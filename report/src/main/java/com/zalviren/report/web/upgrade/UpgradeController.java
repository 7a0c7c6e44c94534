/*
 * Decides at start-up whether the database and stored data must be upgraded, and triggers the
 * upgrade. After the context starts, Spring Boot calls run. When upgrade on boot is enabled, run
 * applies the init schema context and compares the stored version id with the configured one. It
 * then calls the upgrader when they differ or the configured version is the dev id. A failure
 * stops the whole application with exit code 1. Other beans can poll isInProgress, and the
 * telemetry controller bean depends on this bean.
 */
package com.zalviren.report.web.upgrade;

import com.zalviren.report.web.ReportsProperties;
import com.zalviren.report.web.version.CoverReportsVersion;
import com.zalviren.report.web.version.CoverReportsVersionRepository;

import java.util.Optional;

import org.jetbrains.annotations.VisibleForTesting;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class UpgradeController implements ApplicationRunner {
    private static final Logger logger = LoggerFactory.getLogger(UpgradeController.class);

    @VisibleForTesting
    static final String DEV_VERSION_ID = "latest";

    private final ReportsProperties configProperties;
    private final CoverReportsVersionRepository coverReportsVersionRepository;
    private final DatabaseUpgradeStrategy databaseUpgradeStrategy;
    private final Upgrader upgrader;
    private final ApplicationContext applicationContext;
    /**
     * Volatile so that threads serving requests see the value written here on the start-up thread.
     */
    private volatile boolean inProgress;

    public UpgradeController(ReportsProperties configProperties, CoverReportsVersionRepository coverReportsVersionRepository, DatabaseUpgradeStrategy databaseUpgradeStrategy, Upgrader upgrader, ApplicationContext applicationContext) {
        this.configProperties = configProperties;
        this.coverReportsVersionRepository = coverReportsVersionRepository;
        this.databaseUpgradeStrategy = databaseUpgradeStrategy;
        this.upgrader = upgrader;
        this.applicationContext = applicationContext;
    }

    @Override
    @Transactional
    public void run(ApplicationArguments args) throws Exception {
        if (configProperties.isUpgradeOnBoot()) {
            doUpgrade();
        }
    }

    /**
     * Allows other components to check whether an upgrade is currently running.
     * @return true while an upgrade is in progress
     */
    public boolean isInProgress() {
        return this.inProgress;
    }

    private void doUpgrade() {
        // Runs the init change sets on every boot with upgrade enabled, before the stored version
        // is read.
        databaseUpgradeStrategy.init();

        Optional<CoverReportsVersion> coverReportsVersion = coverReportsVersionRepository.findFirstByOrderById();
        Optional<String> storedVersionId = coverReportsVersion.map(CoverReportsVersion::getId);
        String newVersionId = configProperties.getVersion();
        // True when nothing is stored or the ids differ. Stored 1.2 with new 1.3 leaves the filter
        // empty, giving true; stored 1.3 with new 1.3 keeps it, giving false.
        boolean hasVersionChanged = storedVersionId
                .filter(id -> id.equals(newVersionId))
                .isEmpty();

        // When DEV_VERSION_ID is deployed, always perform the upgrade
        boolean isDevVersion = DEV_VERSION_ID.equals(newVersionId);

        logger.info("Checking Cover Reports version for upgrade: Stored version: {}, New version: {}, " +
                        "hasVersionChanged: {}, isDevVersion: {}",
                storedVersionId.orElse(null), newVersionId, hasVersionChanged, isDevVersion);

        if (hasVersionChanged || isDevVersion) {
            logger.info("Newer version of Cover Reports is being deployed. Performing upgrade...");
            this.inProgress = true;

            try {
                // Whether a version row existed tells the upgrader to delete it before saving the
                // new one.
                upgrader.upgrade(coverReportsVersion.isPresent(), newVersionId);
                logger.info("Upgrade completed successfully");
                this.inProgress = false;
            } catch (Exception e) {
                logger.error("Failed to complete upgrade. Shutting down...", e);
                // SpringApplication.exit closes the context and returns the generator's code, 1,
                // which System.exit then uses as the process status.
                System.exit(SpringApplication.exit(applicationContext, () -> 1));
            }
        } else {
            logger.info("Upgrade is not required");
        }
    }
}
