// Stand-in for the desktop host's observation time helper: the database's date (yyyyMMdd) and time of day
// (HHmmssSS, hundredths of a second) as a Java time.
package no.torteno.lsss.database.util;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;

public final class ObservationTime {

    private ObservationTime() {
    }

    /** A time in epoch milliseconds cut to the database's time resolution (hundredths of a second). */
    public static long normalize(long millis) {
        return millis - Math.floorMod(millis, 10L);
    }

    /**
     * Milliseconds since 1970-01-01 UTC of the row's observation date and time.
     */
    public static long toMillis(BaseObservationTimeContainer row) {
        int time = row.getObservationTime();
        long day = LocalDate.parse(Integer.toString(row.getObservationDate()), DateTimeFormatter.BASIC_ISO_DATE)
                .atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
        return day + ((time / 1_000_000 * 60L + time / 10_000 % 100) * 60 + time / 100 % 100) * 1000
                + time % 100 * 10L;
    }
}
