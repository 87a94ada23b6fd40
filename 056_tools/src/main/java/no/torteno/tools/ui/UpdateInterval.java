/*
 * Minimum gaps between update checks, in milliseconds. DAILY is 86,400,000, and NEVER's
 * Long.MAX_VALUE is not reached in practice.
 */
package no.torteno.tools.ui;

public enum UpdateInterval {
    DAILY(24 * 60 * 60 * 1000L),
    WEEKLY(24 * 60 * 60 * 1000L * 7),
    MONTHLY(24 * 60 * 60 * 1000L * 30),
    NEVER(Long.MAX_VALUE),
    ;

    final long intervalMillis;

    UpdateInterval(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }
}
