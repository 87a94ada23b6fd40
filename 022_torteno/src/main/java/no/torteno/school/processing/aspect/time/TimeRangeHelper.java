/*
 * Formats one instant into a yyyy-MM-dd date and an HH:mm:ss.SS time of day, and writes each
 * string into the column passed in.
 */
package no.torteno.school.processing.aspect.time;

import java.time.Instant;

import no.torteno.tools.Formats;

final class TimeRangeHelper {

    private TimeRangeHelper() {
    }

    static void setDateTime(Instant time, DateColumn date, TimeColumn timeOfDay) {
        date.setText(Formats
            .timeFormatter("yyyy-MM-dd").format(time));
        // The pattern already yields eleven characters, such as "08:05:09.12", and the substring
        // holds the text to that width.
        timeOfDay.setText(Formats
            .timeFormatter("HH:mm:ss.SS")
            .format(time)
            .substring(0, 11));
    }

}
