// Stand-in for the desktop host's report time helpers: the database's dates (yyyyMMdd) and times of day
// (HHmmssSS, hundredths of a second), and durations in hundredths of a second.
package no.torteno.lsss.database.reports;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public final class TimeUtils {

    private static final DateTimeFormatter DATE = DateTimeFormatter.BASIC_ISO_DATE;
    private static final int DAY = 24 * 60 * 60 * 100;

    private TimeUtils() {
    }

    /**
     * The time of day a duration after the time; the whole days passed are put in {@code days[0]}.
     */
    public static int addDuration(int time, int duration, int[] days) {
        int total = toHundredths(time) + duration;
        days[0] = Math.floorDiv(total, DAY);
        return fromHundredths(Math.floorMod(total, DAY));
    }

    /**
     * The date the given number of days after the date.
     */
    public static int addDays(int date, int days) {
        return Integer.parseInt(LocalDate.parse(Integer.toString(date), DATE).plusDays(days).format(DATE));
    }

    /**
     * The second time less the first, in hundredths of a second.
     */
    public static int timeDifference(int from, int to) {
        return toHundredths(to) - toHundredths(from);
    }

    private static int toHundredths(int time) {
        return ((time / 1_000_000 * 60 + time / 10_000 % 100) * 60 + time / 100 % 100) * 100 + time % 100;
    }

    private static int fromHundredths(int hundredths) {
        int seconds = hundredths / 100;
        return ((seconds / 3600 * 100 + seconds / 60 % 60) * 100 + seconds % 60) * 100 + hundredths % 100;
    }
}
