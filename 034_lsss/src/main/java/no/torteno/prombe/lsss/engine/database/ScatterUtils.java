/*
 * Orders scatter rows by observation time, then scatter object, then scatter type, and turns rows
 * into time spans in epoch milliseconds. A row's span starts at its observation time and ends ten
 * milliseconds per duration unit later, and toRanges adds every row's span to one sorted range
 * set.
 */
package no.torteno.prombe.lsss.engine.database;

import java.util.Collection;
import java.util.Comparator;

import no.torteno.lsss.database.util.ObservationTime;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.tools.range.RangeSet;
import no.torteno.tools.range.SortedRangeSet;

/**
 * Scatter rows in time: their order and the time span each covers.
 */
public final class ScatterUtils {
    /** By observation time, then by scatter object. */
    public static final Comparator<Scatter2D> COMPARATOR = Comparator
            .comparingLong((Scatter2D s) -> ObservationTime.toMillis(s.getCompId()))
            .thenComparingInt(s -> s.getCompId().getObject2D())
            .thenComparingInt(s -> s.getCompId().getScatterType2D());

    private ScatterUtils() {
    }

    /** The start of a row (epoch milliseconds). */
    public static long startOf(Scatter2D scatter) {
        return ObservationTime.toMillis(scatter.getCompId());
    }

    /** The end of a row: its start plus its duration (in hundredths of a second, as scatter objects keep it). */
    public static long endOf(Scatter2D scatter) {
        // A duration unit is 10 ms, so a duration of 150 ends the row 1500 ms after its start.
        return startOf(scatter) + 10L * scatter.getDuration();
    }

    /** The times the rows cover, joined where they meet. */
    public static RangeSet<Long> toRanges(Collection<Scatter2D> scatters) {
        SortedRangeSet<Long> ranges = new SortedRangeSet<>();
        // A null collection gives an empty range set instead of an exception.
        if (scatters != null) {
            for (Scatter2D scatter : scatters) {
                ranges.addBounds(startOf(scatter), endOf(scatter));
            }
        }
        return ranges;
    }
}
