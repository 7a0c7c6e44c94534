/*
 * Exposes two JSON endpoints under /telemetry/. One stores a posted telemetry event and returns
 * its generated id. The other builds three per-day series for one product type from repository
 * queries. The bean depends on the upgradeController bean, so Spring creates that bean first.
 */
package com.zalviren.report.web.telemetry;

import org.springframework.context.annotation.DependsOn;
import org.springframework.http.MediaType;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/telemetry/", produces = MediaType.APPLICATION_JSON_VALUE)
@DependsOn("upgradeController")
public class TelemetryController {
    private final TelemetryEventRepository telemetryEventRepository;

    public TelemetryController(TelemetryEventRepository telemetryEventRepository) {
        this.telemetryEventRepository = telemetryEventRepository;
    }

    @Transactional
    @PostMapping("event")
    public TelemetryResponse uploadTelemetryEvent(@RequestBody TelemetryEvent event) {
        // Saving cascades to the event's tags, and the returned entity carries the id assigned
        // from the sequence.
        TelemetryEvent persisted = telemetryEventRepository.save(event);
        return new TelemetryResponse(persisted.getId());
    }

    @Transactional
    @GetMapping("statistics/{productType}")
    public TelemetryStatistics getStatistics(@PathVariable("productType") ProductType productType) {
        // Spring converts the path variable to ProductType. Its code() string is matched against
        // the value of each event's Product tag in all three queries.
        return new TelemetryStatistics(
                telemetryEventRepository.getCountUniqueUsersPerDay(productType.code()),
                telemetryEventRepository.getCountWriteTestOperationsPerDay(productType.code()),
                telemetryEventRepository.getCountTestsProducedPerDay(productType.code()));
    }
}
