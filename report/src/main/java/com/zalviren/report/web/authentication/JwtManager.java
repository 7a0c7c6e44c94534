/*
 * Issues and checks HS512-signed tokens using the configured secret. A token carries the username
 * as its subject, its issue time and an expiry one hour later. Validation parses the token with
 * the same secret and turns the listed parse failures into a logged false instead of an exception.
 */
package com.zalviren.report.web.authentication;

import com.zalviren.report.web.ReportsProperties;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.MalformedJwtException;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.SignatureException;
import io.jsonwebtoken.UnsupportedJwtException;

import java.util.Date;

import org.jetbrains.annotations.VisibleForTesting;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class JwtManager {

    private static final Logger logger = LoggerFactory.getLogger(JwtManager.class);

    // The duration of an authentication token, in milliseconds (1 hour)
    private static final long TOKEN_DURATION = 3600000;
    /**
     * Read once at construction and used for both signing and parsing, so a token verifies only
     * under the secret it was issued with.
     */
    private final String jwtSecret;

    public JwtManager(ReportsProperties configProperties) {
        this.jwtSecret = configProperties.getJwtSecret();
    }

    public String generateAccessToken(String username) {
        // For example, a token issued at time t ms expires at t + 3,600,000 ms.
        return Jwts
                .builder()
                .setSubject(username)
                .setIssuedAt(new Date())
                .setExpiration(new Date(System.currentTimeMillis() + TOKEN_DURATION))
                .signWith(SignatureAlgorithm.HS512, jwtSecret)
                .compact();
    }

    public boolean isValidAccessToken(String token) {
        try {
            Claims claims = getJwtClaims(token);

            // Check that the JWT is unexpired
            boolean isJwtExpired = claims
                    .getExpiration()
                    .before(new Date());

            return !isJwtExpired;
        } catch (ExpiredJwtException ex) {
            logger.warn("The JWT has expired");
        } catch (IllegalArgumentException ex) {
            logger.warn("The JWT is null or empty");
        } catch (MalformedJwtException ex) {
            logger.warn("The JWT is malformed");
        } catch (UnsupportedJwtException ex) {
            logger.warn("The JWT is not supported");
        } catch (SignatureException ex) {
            logger.warn("The JWT failed signature validation");
        }
        // Reached only after one of the caught exceptions. Exceptions of other types are not
        // caught and reach the caller.
        return false;
     }

    @VisibleForTesting
    Claims getJwtClaims(String token) {
        return Jwts
                .parser()
                .setSigningKey(jwtSecret)
                .parseClaimsJws(token)
                .getBody();
    }
}
