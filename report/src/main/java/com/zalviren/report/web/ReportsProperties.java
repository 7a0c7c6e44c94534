package com.zalviren.report.web;

import java.net.URL;

import javax.annotation.Nullable;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.ConstructorBinding;

/**
 * Bound once at startup through the constructor from the "reports" entries, and immutable
 * afterwards.
 */
@ConfigurationProperties("reports")
@ConstructorBinding
public class ReportsProperties {

    /**
     * The version of this installation.
     * <p>This property is loaded from the "reports.version" entry.
     */
    private final String version;

    /**
     * A fully qualified URL of this installation.
     * <p>For instance, 'https://reports.example'
     */
    private final URL url;

    /**
     * Whether or not we should be checking for new upgrades of this server now.
     */
    private final boolean upgradeOnBoot;
    /**
     * Signs and verifies access tokens. Changing it invalidates every token already issued.
     */
    private final String jwtSecret;
    /**
     * If either credential is set, user authentication is enabled (see AuthenticationUtils).
     */
    @Nullable
    private final String requiredUsername;
    @Nullable
    private final String requiredPassword;
    private final boolean demoProjectRequired;

    @ConstructorBinding
    public ReportsProperties(String version, URL url, boolean upgradeOnBoot, String jwtSecret, @Nullable String requiredUsername, @Nullable String requiredPassword, boolean demoProjectRequired) {
        this.version = version;
        this.url = url;
        this.upgradeOnBoot = upgradeOnBoot;
        this.jwtSecret = jwtSecret;
        this.requiredUsername = requiredUsername;
        this.requiredPassword = requiredPassword;
        this.demoProjectRequired = demoProjectRequired;
    }

    public String getVersion() {
        return version;
    }

    public URL getUrl() {
        return url;
    }

    public boolean isUpgradeOnBoot() {
        return upgradeOnBoot;
    }

    public String getJwtSecret() {
        return jwtSecret;
    }

    @Nullable
    public String getRequiredUsername() {
        return requiredUsername;
    }

    @Nullable
    public String getRequiredPassword() {
        return requiredPassword;
    }

    public boolean isDemoProjectRequired() {
        return demoProjectRequired;
    }
}
