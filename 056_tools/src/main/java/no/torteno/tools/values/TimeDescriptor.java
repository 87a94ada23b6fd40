/*
 * A ValueDescriptor for epoch-millisecond times, built through create; the milliseconds sort as a
 * double and print through the formatter as an Instant.
 */
package no.torteno.tools.values;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.function.ToLongFunction;

import no.torteno.tools.param.Unit;

/**
 * A time in epoch milliseconds, written with the given formatter; it sorts by the milliseconds.
 */
public class TimeDescriptor<T> extends ValueDescriptor<T> {

    private TimeDescriptor(String name, Unit unit, ToLongFunction<T> millis, DateTimeFormatter format) {
        // An Instant carries no zone, so a formatter that prints date or hour fields needs one set
        // with withZone, or format throws.
        super(name, unit, millis::applyAsLong, item -> format.format(Instant.ofEpochMilli(millis.applyAsLong(item))));
    }

    public static <T> TimeDescriptor<T> create(String name, Unit unit, ToLongFunction<T> millis,
            DateTimeFormatter format) {
        return new TimeDescriptor<>(name, unit, millis, format);
    }
}
