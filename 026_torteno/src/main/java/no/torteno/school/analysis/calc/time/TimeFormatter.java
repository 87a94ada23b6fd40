/*
 * Static helper that writes one instant into a date field and a time field, cutting the time text
 * to 11 characters to match TimeField's width.
 */
package no.torteno.school.analysis.calc.time;

import java.time.Instant;

import no.torteno.tools.Util;

class TimeFormatter {

    private TimeFormatter() {
    }

    static void formatStartStop(Instant at, DateField date, TimeField time) {
        date.setText(Util.formatter("yyyy-MM-dd").format(at));
        time.setText(Util.formatter("HH:mm:ss.SS").format(at).substring(0, 11));
    }

}
