/*
 * Builds the request security as two beans. The filter chain keeps no HTTP session, requires
 * authentication only on JwtFilter's path, leaves every other path open, and runs JwtFilter ahead
 * of the username/password filter. The AuthenticationManager checks a username and password
 * against JwtUserDetailsService using the configured PasswordEncoder.
 */
package com.zalviren.report.web.authentication;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * Only uploads need authentication: {@link JwtFilter} grants it when no user is configured, or for a valid token.
 */
@Configuration
public class SecurityConfiguration {

    private final JwtFilter jwtFilter;

    public SecurityConfiguration(JwtFilter jwtFilter) {
        this.jwtFilter = jwtFilter;
    }

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
        // With CSRF off and no session created, each request must carry its own credentials. The
        // authenticated rule comes before anyRequest().permitAll() because rules match in order,
        // and the catch-all must be last.
        return http
                .csrf().disable()
                .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS)
                .and()
                .authorizeRequests()
                .antMatchers(JwtFilter.REQUEST_PATH_TO_FILTER).authenticated()
                .anyRequest().permitAll()
                .and()
                .addFilterBefore(jwtFilter, UsernamePasswordAuthenticationFilter.class)
                .build();
    }

    @Bean
    public AuthenticationManager authenticationManager(JwtUserDetailsService userDetailsService,
                                                       PasswordEncoder passwordEncoder) {
        // The DAO provider loads the user by name and compares the given password with the stored
        // one through the encoder. ProviderManager wraps this provider as its only one.
        DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
        provider.setUserDetailsService(userDetailsService);
        provider.setPasswordEncoder(passwordEncoder);
        return new ProviderManager(provider);
    }
}
