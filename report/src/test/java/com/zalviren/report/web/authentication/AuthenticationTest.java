/*
 * Starts the server with a required username and password and checks that an upload needs a bearer
 * token issued by /authenticate. Tokens are fetched by a form-encoded POST through the JDK
 * HttpClient, then sent through uploadShop in a header that bearer builds. A missing header, a
 * malformed token and a token signed with another key all get 403; wrong credentials get 401.
 */
package com.zalviren.report.web.authentication;

import static org.assertj.core.api.Assertions.assertThat;

import com.zalviren.report.web.ReportsProperties;
import com.zalviren.report.web.ServerTest;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.TestPropertySource;

@TestPropertySource(properties = {"reports.required-username=uploader", "reports.required-password=s3cret"})
class AuthenticationTest extends ServerTest {

    @Test
    void uploadsOnlyWithTheTokenOfTheConfiguredUser() throws Exception {
        assertThat(upload(new HttpHeaders()).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
        assertThat(upload(bearer("not.a.token")).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
        // A JwtManager built with a different key signs a well-formed token for the same user, so
        // its refusal shows the server checks the signature, not only the name.
        String tokenOfAnotherServer = new JwtManager(
                new ReportsProperties(null, null, false, "b3RoZXIgc2VjcmV0", null, null, false))
                .generateAccessToken("uploader");
        assertThat(upload(bearer(tokenOfAnotherServer)).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);

        HttpResponse<String> token = authenticate("uploader", "s3cret");
        assertThat(token.statusCode()).isEqualTo(200);
        assertThat(upload(bearer(token.body())).getStatusCode()).isEqualTo(HttpStatus.OK);
    }

    @Test
    void refusesATokenForWrongCredentials() throws Exception {
        assertThat(authenticate("uploader", "guess").statusCode()).isEqualTo(401);
        // Both a wrong password and an unknown user are refused.
        assertThat(authenticate("someone", "s3cret").statusCode()).isEqualTo(401);
    }

    private ResponseEntity<Map> upload(HttpHeaders headers) {
        // The same upload each time, so only the headers decide the outcome.
        return uploadShop(headers, true, "build-7", "org.team.app", "2026-11-20T10:15:00");
    }

    private static HttpHeaders bearer(String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(token);
        return headers;
    }

    private HttpResponse<String> authenticate(String username, String password) throws Exception {
        // The JDK client, because RestTemplate's cannot read a 401 answer to a POST
        HttpRequest request = HttpRequest.newBuilder(URI.create(rest.getRootUri() + "/authenticate"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("username=" + username + "&password=" + password))
                .build();
        // The values go into the body without URL encoding, so the ones passed here contain no
        // reserved characters.
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }
}
