/*
 * Wraps a long time value; compareTo casts its argument to NtDate and orders by numeric value.
 */
package no.torteno.promus.lsss.school;

import no.torteno.korona.data.ping.PingIndex;

/**
 * Represents a particular time.
 */
public record NtDate(long value) implements Comparable {

    public NtDate(PingIndex pingData) {
        this(pingData.getNtDate());
    }

    public int compareNtDate(NtDate other) {
        return Long.compare(value, other.value);
    }

    @Override
    public int compareTo(final Object o) {
        return compareNtDate((NtDate) o);
    }

}
