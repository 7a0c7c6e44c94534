/*
 * Shared infrastructure beans for the web layer: an HTTP client, a BCrypt password encoder, a JAXB
 * marshaller for the report XML classes and a second, case-insensitive JSON mapper. It also adds
 * Spring Boot's conversion support to MVC so request parameters bind with it.
 */
package com.zalviren.report.web;

import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

import org.springframework.boot.convert.ApplicationConversionService;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.format.FormatterRegistry;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class ReportsConfiguration implements WebMvcConfigurer {

    private final RestTemplateBuilder restTemplateBuilder;

    ReportsConfiguration(RestTemplateBuilder restTemplateBuilder) {
        this.restTemplateBuilder = restTemplateBuilder;
    }

    @Bean
    RestTemplate restTemplate() {
        // Built from Boot's builder so any registered RestTemplate customizers and message
        // converters apply.
        return restTemplateBuilder.build();
    }

    @Bean
    PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }

    @Bean("jacocoJaxb2Marshaller")
    public Jaxb2Marshaller jacocoJaxb2Marshaller() {
        // Binds the JAXB-annotated classes found under the scanned package. Documents that declare
        // a DTD are accepted, but external entities are not resolved.
        var marshaller = new Jaxb2Marshaller();
        marshaller.setPackagesToScan("com.zalviren.report.jacoco");
        marshaller.setSupportDtd(true);
        marshaller.setProcessExternalEntities(false);
        return marshaller;
    }

    @Bean("dcoverObjectMapper")
    public ObjectMapper dcoverObjectMapper() {
        // Must be injected by name, because the primary mapper wins by type. Apart from
        // case-insensitive property names it keeps Jackson's defaults, unlike the primary mapper:
        // unknown properties cause a failure and no java.time module is registered.
        return JsonMapper.builder()
                .configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true)
                .build();
    }

    @Override
    public void addFormatters(FormatterRegistry registry) {
        // Adds Boot's extra converters and formatters, such as text to Duration or comma-separated
        // text to collections, to the MVC registry used for request binding.
        ApplicationConversionService.configure(registry);
    }
}
