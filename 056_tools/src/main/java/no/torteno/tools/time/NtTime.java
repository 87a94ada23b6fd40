/*
 * Converts between NT ticks and Java milliseconds by scaling 10,000 ticks per millisecond and
 * shifting by the epoch offset.
 */
package no.torteno.tools.time;

/**
 * NT time: 100-nanosecond ticks since 1601-01-01 UTC, the time stamps of the sonar's data files.
 */
public final class NtTime {

    /**
     * Milliseconds from 1601-01-01 to 1970-01-01.
     */
    private static final long EPOCH_OFFSET_MILLIS = 11_644_473_600_000L;

    private NtTime() {
    }

    /**
     * The Java time (milliseconds since 1970-01-01 UTC) of the NT time.
     */
    public static long toMillis(long ntTime) {
        // Integer division drops sub-millisecond ticks, so a round trip keeps only whole
        // milliseconds; for example, fromMillis(0) gives 116444736000000000, and toMillis of that
        // gives 0.
        return ntTime / 10_000 - EPOCH_OFFSET_MILLIS;
    }

    /**
     * The NT time of a Java time (milliseconds since 1970-01-01 UTC).
     */
    public static long fromMillis(long millis) {
        return (millis + EPOCH_OFFSET_MILLIS) * 10_000;
    }
}
