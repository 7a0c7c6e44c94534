/*
 * Swaps a username and password for an access token. The Spring AuthenticationManager checks the
 * credentials, and JwtManager issues a token for that username only if no AuthenticationException
 * was thrown.
 */
package com.zalviren.report.web.authentication;

import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.AuthenticationException;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

/**
 * Gives the configured user an access token for {@link JwtFilter#REQUEST_PATH_TO_FILTER}.
 */
@RestController
public class AuthenticationController {

    private final AuthenticationManager authenticationManager;
    private final JwtManager jwtManager;

    public AuthenticationController(AuthenticationManager authenticationManager, JwtManager jwtManager) {
        this.authenticationManager = authenticationManager;
        this.jwtManager = jwtManager;
    }

    /**
     * Credentials arrive as request parameters rather than in a JSON body, and the response body
     * is the token text itself.
     */
    @PostMapping("/authenticate")
    public String authenticate(@RequestParam("username") String username, @RequestParam("password") String password) {
        try {
            authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(username, password));
        } catch (AuthenticationException e) {
            // Every authentication failure becomes a 401 with the same message, so the reply does
            // not show whether the name or the password was wrong.
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED, "Invalid username or password");
        }
        // The token is made for the username the caller sent, which has just passed
        // authentication.
        return jwtManager.generateAccessToken(username);
    }
}
