/*
 * Derives login settings from ReportsProperties. Authentication counts as enabled when a required
 * username or password is configured. The required user is built with a BCrypt-encoded password
 * and no authorities.
 */
package com.zalviren.report.web.authentication;

import com.zalviren.report.web.ReportsProperties;

import java.util.List;

import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

@Component
public class AuthenticationUtils {

    private final ReportsProperties configProperties;
    private final PasswordEncoder passwordEncoder;

    AuthenticationUtils(ReportsProperties configProperties, PasswordEncoder passwordEncoder) {
        this.configProperties = configProperties;
        this.passwordEncoder = passwordEncoder;
    }

    public boolean isUserAuthenticationEnabled() {
        // Either value alone enables authentication; both must be null to disable it.
        return configProperties.getRequiredUsername() != null || configProperties.getRequiredPassword() != null;
    }

    public UserDetails getRequiredUser() {
       // A new User is built on each call. Because BCrypt salts every encoding at random, the
       // stored hash differs from call to call even for the same password.
       return new User(configProperties.getRequiredUsername(), passwordEncoder.encode(configProperties.getRequiredPassword()), List.of());
    }
}
