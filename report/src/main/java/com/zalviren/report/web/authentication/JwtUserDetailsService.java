/*
 * Spring Security user lookup backed by the single configured user; any other username fails.
 */
package com.zalviren.report.web.authentication;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service
public class JwtUserDetailsService implements UserDetailsService {

    private final AuthenticationUtils authUtils;

    JwtUserDetailsService(AuthenticationUtils authUtils) {
        this.authUtils = authUtils;
    }

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        UserDetails requiredUser = authUtils.getRequiredUser();
        // An exact, case-sensitive comparison. Each lookup builds a fresh user through
        // AuthenticationUtils.
        if (!username.equals(requiredUser.getUsername())) {
            throw new UsernameNotFoundException("User " + username + " not found");
        }
        return requiredUser;
    }
}
