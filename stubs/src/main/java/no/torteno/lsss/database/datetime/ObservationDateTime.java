// Stand-in for the desktop host database's observation date and time: the integer columns an instant is stored as.
package no.torteno.lsss.database.datetime;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

/**
 * An instant (UTC) as the database's date column (yyyyMMdd) and time column (HHmmss and hundredths), the form
 * {@link no.torteno.lsss.database.util.ObservationTime#toMillis} reads back.
 */
public final class ObservationDateTime {

    private final int date;
    private final int time;

    public ObservationDateTime(long millis) {
        ZonedDateTime t = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC);
        date = t.getYear() * 10_000 + t.getMonthValue() * 100 + t.getDayOfMonth();
        time = t.getHour() * 1_000_000 + t.getMinute() * 10_000 + t.getSecond() * 100 + t.getNano() / 10_000_000;
    }

    public int getDate() {
        return date;
    }

    public int getTime() {
        return time;
    }
}
