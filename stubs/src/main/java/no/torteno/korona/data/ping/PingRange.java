// Stand-in for the processing engine's ping range: the pings from one ping index to another.
package no.torteno.korona.data.ping;

import no.torteno.tools.range.Range2;
import no.torteno.tools.range.Span;

public class PingRange extends Range2<PingIndex> implements no.torteno.korona.data.sample.SampleFilter {
    /** No pings: the range from a ping index before every ping (number -1) to itself. */
    public static final PingRange EMPTY = new PingRange(new PingIndex(-1, java.time.Instant.EPOCH, null),
            new PingIndex(-1, java.time.Instant.EPOCH, null));

    /** Its first and last ping, under the names some callers read them by (lower, upper). */
    public final PingIndex start;
    public final PingIndex end;

    private PingRange(PingIndex begin, PingIndex end) {
        super(begin, end);
        this.start = begin;
        this.end = end;
    }

    /**
     * The range between two indices given in either order.
     */
    public static PingRange ofUnsorted(PingIndex a, PingIndex b) {
        return a.compareTo(b) <= 0 ? new PingRange(a, b) : new PingRange(b, a);
    }

    /** A ping inside the range, its last ping included. */
    @Override
    public boolean accepts(PingIndex sample) {
        return lower.compareTo(sample) <= 0 && upper.compareTo(sample) >= 0;
    }

    public PingIndex begin() {
        return lower;
    }

    /** The times (epoch milliseconds) of its first and last pings. */
    public Range2<Long> toRange() {
        return new Span<>(lower.getInstant().toEpochMilli(), upper.getInstant().toEpochMilli());
    }

    /** The part of the other range that lies in this one: {@link #EMPTY} when they don't overlap. */
    public PingRange clip(Range2<PingIndex> other) {
        PingIndex from = lower.compareTo(other.lower) >= 0 ? lower : other.lower;
        PingIndex to = upper.compareTo(other.upper) <= 0 ? upper : other.upper;
        return from.compareTo(to) > 0 ? EMPTY : new PingRange(from, to);
    }

    /** The number of pings from the first up to the last (exclusive): 0 for an empty range. */
    public int length() {
        return upper.getPingNumber() - lower.getPingNumber();
    }
}
