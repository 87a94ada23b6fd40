/*
 * Static helpers for the time span of a 3D scatter record. The start comes from ObservationTime
 * and the end is the start plus ten times the duration. A comparator orders records by start time
 * and then by type code, and the pelagic spans are joined into a range set.
 */
package no.torteno.promus.lsss.engine.database;

import java.util.Collection;
import java.util.Comparator;

import no.torteno.lsss.database.util.ObservationTime;
import no.torteno.promus.lsss.engine.database.tables.SchoolType;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.tools.range.RangeSet;
import no.torteno.tools.range.SortedRangeSet;

/**
 * Times of 3D scatter records: a record starts at its observation date and time and lasts its
 * duration, counted in hundredths of a second.
 */
public final class ScatterTimes {

    /**
     * By start time, then by scatter type.
     */
    public static final Comparator<Scatter3D> byTime = Comparator
            .comparingLong(ScatterTimes::getStartTime)
            .thenComparingInt(s -> s.getCompId().getScatterType3D());

    /**
     * Private, so no instance is ever made; every member is static.
     */
    private ScatterTimes() {
    }

    /**
     * Epoch milliseconds of the record's observation date and time.
     */
    public static long getStartTime(Scatter3D scatter) {
        return ObservationTime.toMillis(scatter);
    }

    /**
     * Epoch milliseconds where the record ends: a duration of 50 from time 1000 ends at 1500.
     */
    public static long getEndTime(Scatter3D scatter) {
        // The literal 10L makes the product a long before the addition, so a large duration cannot
        // overflow int arithmetic.
        return getStartTime(scatter) + 10L * scatter.getDuration();
    }

    /**
     * The times the pelagic records cover, adjoining records joined into one range.
     */
    public static RangeSet<Long> getCompleteRanges(Collection<Scatter3D> scatters) {
        RangeSet<Long> ranges = new SortedRangeSet<>();
        for (Scatter3D scatter : scatters) {
            // Records of other types are ignored, so a collection with no pelagic records gives an
            // empty set.
            if (scatter.getCompId().getScatterType3D() == SchoolType.PELAGIC.getCode()) {
                ranges.addBounds(getStartTime(scatter), getEndTime(scatter));
            }
        }
        return ranges;
    }
}
