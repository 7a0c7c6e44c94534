/*
 * Servlet filter that acts only on the upload path. When authentication is disabled, it marks the
 * request authenticated with a null principal. Otherwise it authenticates as the configured user
 * only if the Bearer token validates. A missing or invalid token leaves the security context
 * untouched. In every case the chain continues, so any rejection comes from later security rules.
 */
package com.zalviren.report.web.authentication;

import java.io.IOException;

import javax.annotation.Nullable;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpHeaders;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.NegatedRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
public class JwtFilter extends OncePerRequestFilter {

    /**
     * Matched as an Ant pattern with no wildcards, so only this exact path is filtered.
     */
    static final String REQUEST_PATH_TO_FILTER = "/report/upload";

    private final JwtManager jwtManager;
    private final AuthenticationUtils authUtils;

    public JwtFilter(JwtManager jwtManager, AuthenticationUtils authUtils) {
        this.jwtManager = jwtManager;
        this.authUtils = authUtils;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        // Read before the branch, and may be null when there is no usable header.
        String accessToken = getAccessToken(request);

        if (!authUtils.isUserAuthenticationEnabled()) {
            setAuthentication(request, null);
        } else if (jwtManager.isValidAccessToken(accessToken)) {
                setAuthentication(request, authUtils.getRequiredUser());
        }

        filterChain.doFilter(request, response);
    }

    @Override
    protected boolean shouldNotFilter(HttpServletRequest request) {
        RequestMatcher requestMatcher = new AntPathRequestMatcher(REQUEST_PATH_TO_FILTER);
        // Negated, so shouldNotFilter returns true for every path except the upload path and the
        // filter body runs only there.
        return new NegatedRequestMatcher(requestMatcher).matches(request);
    }

    private void setAuthentication(HttpServletRequest request, @Nullable UserDetails user) {
        // The three-argument constructor marks the token authenticated; credentials are null and
        // no authorities are granted.
        var authToken = new UsernamePasswordAuthenticationToken(user, null, null);
        // Details hold request data such as the remote address and session id.
        authToken.setDetails(new WebAuthenticationDetailsSource().buildDetails(request));
        SecurityContextHolder.getContext().setAuthentication(authToken);
    }

    private String getAccessToken(HttpServletRequest request) {
        String tokenHeader = request.getHeader(HttpHeaders.AUTHORIZATION);
        if (tokenHeader != null && tokenHeader.startsWith("Bearer ")) {
            // Strips the 7-character "Bearer " prefix, so "Bearer abc" yields "abc". The prefix
            // check is case-sensitive, so "bearer abc" yields null.
            return tokenHeader.substring(7);
        } else {
            return null;
        }
    }
}
