/*
 * Holds one day's count in a statistics series; equality and hashing cover both the count and the
 * day, so lists of them compare by value.
 */
package com.zalviren.report.web.telemetry;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.Objects;
import java.util.StringJoiner;

import org.jetbrains.annotations.TestOnly;

public class DailyEventCount {
    private final long count;
    private final LocalDate date;

    /**
     * The repository's JPQL constructor expressions call this constructor with the date_trunc day
     * as a Date. The instant is read in UTC, so it gives the LocalDate of that UTC day whatever
     * the time of day.
     */
    public DailyEventCount(long count, Date date) {
        this.count = count;
        this.date = date.toInstant().atZone(ZoneOffset.UTC).toLocalDate();
    }
    
    @TestOnly
    public DailyEventCount(long count, LocalDate date) {
        this.count = count;
        this.date = date;
    }

    public long getCount() {
        return count;
    }

    public LocalDate getDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DailyEventCount that = (DailyEventCount) o;
        return count == that.count && Objects.equals(date, that.date);
    }

    @Override
    public int hashCode() {
        return Objects.hash(count, date);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", DailyEventCount.class.getSimpleName() + "[", "]")
                .add("count=" + count)
                .add("date=" + date)
                .toString();
    }
}
