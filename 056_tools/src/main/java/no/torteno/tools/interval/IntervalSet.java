/*
 * Wraps an unmodifiable list of intervals for iteration, neither sorted nor merged.
 */
package no.torteno.tools.interval;

import java.util.Iterator;
import java.util.List;

/**
 * Intervals in the order given.
 */
public final class IntervalSet implements Iterable<Interval> {
    private final List<Interval> intervals;

    public IntervalSet(List<Interval> intervals) {
        // List.copyOf copies the list and rejects null entries, so later changes to the caller's
        // list don't show and the iterator can't remove.
        this.intervals = List.copyOf(intervals);
    }

    public boolean isEmpty() {
        return intervals.isEmpty();
    }

    @Override
    public Iterator<Interval> iterator() {
        return intervals.iterator();
    }
}
