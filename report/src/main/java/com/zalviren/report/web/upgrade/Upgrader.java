/*
 * Performs the upgrade steps in a fixed order within one transaction. It applies the upgrade
 * schema context, then calls demoProjectManager.create and runProjectTransformer.transform. It
 * then records the new version and publishes UpgradeCompleteEvent. The version is written and the
 * event published last, so an exception in an earlier step leaves both undone by this call.
 */
package com.zalviren.report.web.upgrade;

import com.zalviren.report.web.project.RunProjectTransformer;
import com.zalviren.report.web.run.DemoProjectManager;
import com.zalviren.report.web.version.CoverReportsVersion;
import com.zalviren.report.web.version.CoverReportsVersionRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class Upgrader {
    private static final Logger logger = LoggerFactory.getLogger(Upgrader.class);
    private final CoverReportsVersionRepository coverVersionRepository;
    private final DatabaseUpgradeStrategy databaseUpgradeStrategy;
    private final DemoProjectManager demoProjectManager;
    private final RunProjectTransformer runProjectTransformer;
    private final ApplicationEventPublisher applicationEventPublisher;

    public Upgrader(CoverReportsVersionRepository coverVersionRepository,
                    DatabaseUpgradeStrategy databaseUpgradeStrategy,
                    DemoProjectManager demoProjectManager,
                    RunProjectTransformer runProjectTransformer,
                    ApplicationEventPublisher applicationEventPublisher) {
        this.coverVersionRepository = coverVersionRepository;
        this.databaseUpgradeStrategy = databaseUpgradeStrategy;
        this.demoProjectManager = demoProjectManager;
        this.runProjectTransformer = runProjectTransformer;
        this.applicationEventPublisher = applicationEventPublisher;
    }

    @Transactional
    public void upgrade(boolean hasStoredVersion, String newVersionId) {
        databaseUpgradeStrategy.upgrade();
        demoProjectManager.create();

        runProjectTransformer.transform();

        updateStoredVersion(hasStoredVersion, newVersionId);

        logger.debug("After update: about to publish UpgradeCompleteEvent");
        // Listeners waiting on this event are signalled only after every step above has returned.
        applicationEventPublisher.publishEvent(new UpgradeCompleteEvent());
    }

    /**
     * Keeps a single version row: an existing row is deleted before the new one is saved. On a
     * first install, with nothing stored, the delete is skipped.
     */
    private void updateStoredVersion(boolean hasStoredVersion, String newVersionId) {
        if (hasStoredVersion) {
            coverVersionRepository.deleteAll();
        }

        coverVersionRepository.save(new CoverReportsVersion(newVersionId));
    }
}
