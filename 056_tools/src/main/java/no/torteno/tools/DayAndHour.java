/*
 * Reduces an instant to its UTC calendar day, packed into one int, and its hour of day from 0 to
 * 23.
 */
package no.torteno.tools;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

/**
 * The UTC day (as the number yyyyMMdd, such as 20070527) and hour of a time.
 */
public final class DayAndHour {
    private final int day;
    private final int hour;

    public DayAndHour(Instant time) {
        ZonedDateTime utc = time.atZone(ZoneOffset.UTC);
        // Month and day each take two decimal digits, so comparing day numbers as ints orders them
        // as dates.
        day = utc.getYear() * 10000 + utc.getMonthValue() * 100 + utc.getDayOfMonth();
        hour = utc.getHour();
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }
}
