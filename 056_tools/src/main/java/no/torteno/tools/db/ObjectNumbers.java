/*
 * An endless iterator over an atomic counter: next increments and returns it, so the first number
 * is 1.
 */
package no.torteno.tools.db;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The numbers for new objects of a database, counted from 1; numbers already in use can be skipped.
 */
public final class ObjectNumbers implements Iterator<Integer> {

    private final AtomicInteger last = new AtomicInteger();

    @Override
    public boolean hasNext() {
        return true;
    }

    @Override
    public Integer next() {
        return last.incrementAndGet();
    }

    /** Numbers up to the given one are not handed out again. */
    public void ensureAtLeast(int number) {
        // E.g. with last 2, ensureAtLeast(5) sets 5 and next gives 6; with last 7 it stays 7.
        // Concurrent callers get distinct numbers.
        last.accumulateAndGet(number, Math::max);
    }
}
