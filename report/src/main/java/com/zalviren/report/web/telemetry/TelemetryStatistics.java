/*
 * Response body of the statistics endpoint, holding three per-day series in the order the
 * controller passes them: unique users, write-test operations and tests produced. Each list is
 * stored as given and returned by its getter, so Jackson serialises it under the getter's property
 * name.
 */
package com.zalviren.report.web.telemetry;

import java.util.List;

public class TelemetryStatistics {
    private final List<DailyEventCount> countOfUniqueUsersPerDay;
    private final List<DailyEventCount> countOfWriteTestOperationsPerDay;
    private final List<DailyEventCount> countOfTestsProducedPerDay;

    public TelemetryStatistics(List<DailyEventCount> countOfUniqueUsersPerDay,
                               List<DailyEventCount> countOfWriteTestOperationsPerDay,
                               List<DailyEventCount> countOfTestsProducedPerDay) {
        this.countOfUniqueUsersPerDay = countOfUniqueUsersPerDay;
        this.countOfWriteTestOperationsPerDay = countOfWriteTestOperationsPerDay;
        this.countOfTestsProducedPerDay = countOfTestsProducedPerDay;
    }

    public List<DailyEventCount> getCountOfUniqueUsersPerDay() {
        return countOfUniqueUsersPerDay;
    }

    public List<DailyEventCount> getCountOfWriteTestOperationsPerDay() {
        return countOfWriteTestOperationsPerDay;
    }

    public List<DailyEventCount> getCountOfTestsProducedPerDay() {
        return countOfTestsProducedPerDay;
    }
}
