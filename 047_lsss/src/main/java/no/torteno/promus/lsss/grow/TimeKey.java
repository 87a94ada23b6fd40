/*
 * Wraps a long time value, given directly or read from a TimeSlot, as a key with value equality
 * and ordering. equals, hashCode and compareTo all use only that long, so keys for the same time
 * match in both hashed and sorted collections.
 */
package no.torteno.promus.lsss.grow;

import no.torteno.korona.data.record.TimeSlot;

public class TimeKey implements Comparable {

    private final long value;

    public TimeKey(TimeSlot th) {
        value = th.getTime();
    }

    public TimeKey(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TimeKey timeKey = (TimeKey) o;
        return value == timeKey.value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    public int compareValue(TimeKey time) {
        return Long.compare(value, time.value);
    }

    @Override
    public int compareTo(Object o) {
        // Raw Comparable, so a non-TimeKey argument throws ClassCastException.
        return compareValue((TimeKey) o);
    }
}
