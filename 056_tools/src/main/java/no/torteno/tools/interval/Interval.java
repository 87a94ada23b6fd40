/*
 * An immutable pair of public long fields; nothing here checks that start is at most end.
 */
package no.torteno.tools.interval;

/**
 * A span of long values (such as times), from start to end.
 */
public final class Interval {
    public final long start;
    public final long end;

    public Interval(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
