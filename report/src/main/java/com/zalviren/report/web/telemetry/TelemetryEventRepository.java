/*
 * Spring Data repository for telemetry events, with three JPQL queries behind the statistics
 * endpoint. Each query filters events by their Product tag value and groups them by the day of
 * createdDate using the database's date_trunc. It returns one DailyEventCount per day in ascending
 * order, and days without matching events are absent from the list.
 */
package com.zalviren.report.web.telemetry;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;

public interface TelemetryEventRepository extends CrudRepository<TelemetryEvent, Long> {
    Optional<TelemetryEvent> findByName(String name);

    /**
     * Counts distinct user ids per day, so a user who sends many events that day counts once.
     */
    @Query("SELECT new com.zalviren.report.web.telemetry.DailyEventCount( " +
            " count(DISTINCT te.userId), " +
            " date_trunc('day', te.createdDate)) " +
            "FROM TelemetryEvent te JOIN TelemetryEventTag tet ON (tet.event.id = te.id) " +
            "WHERE tet.value = :productType AND tet.name = 'Product' " +
            "GROUP BY date_trunc('day', te.createdDate) " +
            "ORDER BY date_trunc('day', te.createdDate) ASC")
    List<DailyEventCount> getCountUniqueUsersPerDay(@Param("productType") String productType);

    /**
     * Counts events named Write Tests Start, so each start by the same user adds one.
     */
    @Query("SELECT new com.zalviren.report.web.telemetry.DailyEventCount( " +
            " count(te.id),  " +
            " date_trunc('day', te.createdDate)) " +
            "FROM TelemetryEvent te JOIN TelemetryEventTag tet ON (tet.event.id = te.id) " +
            "WHERE te.name = 'Write Tests Start' AND tet.name = 'Product' AND tet.value = :productType " +
            "GROUP BY date_trunc('day', te.createdDate) " +
            "ORDER BY date_trunc('day', te.createdDate) ASC")
    List<DailyEventCount> getCountWriteTestOperationsPerDay(@Param("productType") String productType);

    /**
     * Sums the Tests generated tag values, cast to long, of Write Tests Complete events. The
     * product check is an EXISTS subquery, so the join keeps only the Tests generated tag row. Two
     * such events on one day with values 3 and 4 give a count of 7.
     */
    @Query("SELECT new com.zalviren.report.web.telemetry.DailyEventCount( " +
            " sum(cast(tet.value as long)),  " +
            " date_trunc('day', te.createdDate)) " +
            "FROM TelemetryEvent te JOIN TelemetryEventTag tet ON (tet.event.id = te.id AND tet.name = 'Tests generated') " +
            "WHERE te.name = 'Write Tests Complete' " +
            "AND EXISTS ( " +
            " SELECT 1  " +
            " FROM TelemetryEventTag  " +
            " WHERE event.id = te.id  " +
            " AND name = 'Product'  " +
            " AND value = :productType) " +
            "GROUP BY date_trunc('day', te.createdDate) " +
            "ORDER BY date_trunc('day', te.createdDate) ASC")
    List<DailyEventCount> getCountTestsProducedPerDay(@Param("productType") String productType);
}
