/*
 * Indexes stored 3D scatter records in one navigable set per SchoolType, each ordered by
 * RegrowController.BY_TIME. The plain constructor makes empty sets and indexAll fills them. The
 * filtering constructor builds live sub-set views of another store for a PingRange, trimmed so
 * that no record runs past the range end. getRange, size and isEmpty read across the sets, and
 * clear empties them, which for a filtered store also empties the source. Only pelagic records
 * decide the time spans.
 */
package no.torteno.promus.lsss.engine.database;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.NavigableSet;
import java.util.concurrent.ConcurrentSkipListSet;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.database.util.ObservationTime;
import no.torteno.promus.lsss.engine.database.tables.SchoolType;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.tools.Formats;
import no.torteno.tools.range.Range2;
import no.torteno.tools.range.Span;

/**
 * Container for an index of scatter objects
 */
public class ScatterStore {

    /** Map with entries for scatter objects of type */
    final Map<SchoolType, NavigableSet<Scatter3D>> setsByType;

    /**
     * Every type gets an empty set up front, so setsByType.get(type) never returns null for any
     * ScatterType.
     */
    ScatterStore() {
        // EnumMap iterates in the declaration order of the enum, so size, clear and the filtering
        // loop always visit the types in the same fixed order.
        setsByType = new EnumMap<>(SchoolType.class);
        for (SchoolType type : SchoolType.values()) {
            setsByType.put(type, newSet());
        }
    }

    /**
     * Filter index by time range.
     *
     * @param source source index
     * @param range filter range
     */
    ScatterStore(final ScatterStore source, final PingRange range) {
        // Runs first so that an empty range still leaves an empty set for every type.
        this();
        // Returning here means no source set is read, so every type keeps the empty skip-list set
        // made by this(), not a view.
        if (range.isEmpty()) {
            return;
        }

        // Get full available range
        final Range2<Long> sourceRange = source.computeRange(range);
        // Probe keys for the set order at the range bounds. The lower key is inclusive and the
        // upper key is exclusive.
        final Scatter3D fromKey = RegrowController.newScatter3D(sourceRange.lower, 0);
        // When computeRange found no pelagic record it returns (0, 0), so both keys are built from
        // the same time; with the lower bound inclusive and the upper exclusive, every view is
        // then empty.
        final Scatter3D toKey = RegrowController.newScatter3D(sourceRange.upper, 0);

        // Get actual range after filtering according to ping range
        for (final SchoolType type : SchoolType.values()) {
            // The bounds come from the pelagic records only, but they are applied to the set of
            // every type.
            final NavigableSet<Scatter3D> sourceSet = source.setsByType.get(type);
            // subSet returns a live view of the source set, not a copy. Changes to the source show
            // up here, and clearing this index removes the objects from the source too.
            NavigableSet<Scatter3D> intersection = sourceSet.subSet(fromKey, true, toKey, false);
            while (true) {
                // Walks back from the last object and narrows the view until the last object ends
                // at or before sourceRange.upper. The end is time + 10 × duration, so time 1000
                // with duration 50 ends at 1500.
                final Scatter3D obj = Formats.firstOrNull(intersection.descendingIterator());
                // An emptied view ends the loop and leaves an empty view for this type.
                if (obj == null) {
                    break;
                }
                final long time = ObservationTime.toMillis(obj);
                // Each pass slices the source again with the culled record as the new exclusive
                // upper key, which drops that record and anything after it. Example: with
                // sourceRange.upper at 5300, a last record at 5000 with duration 40 ends at 5400
                // and is culled, and the record before it is tested next.
                if (time + (10L * obj.getDuration()) > sourceRange.upper) {
                    // Object is partly outside range, cull it out
                    intersection = sourceSet.subSet(fromKey, true, obj, false);
                } else {
                    break;
                }
            }
            // The trimmed view replaces the empty set put in by this(), so a filtered store holds
            // views over the source rather than sets of its own.
            setsByType.put(type, intersection);
        }
    }

    /**
     * Gives the span of pelagic objects that start in [start, end). The upper bound is the end of
     * the last object when that lies inside range.end, otherwise its start time. Example: last
     * object at 5000 with duration 30 ends at 5300. If range.end is 5200, max is 5000.
     */
    private Range2<Long> computeRange(final PingRange range) {
        // These sentinels sit above and below every real time. Because first and last come from
        // the same set, either both are set or neither is.
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;

        // Get range of scatter objects included in time range given
        final Scatter3D fromKey = RegrowController.newScatter3D(range.lower.getTime(), 0);
        final Scatter3D toKey = RegrowController.newScatter3D(range.upper.getTime(), 0);
        // The pelagic set alone gives the span, and the filtering constructor then applies that
        // span to the other types.
        final NavigableSet<Scatter3D> intersection = setsByType
                .get(SchoolType.PELAGIC)
                .subSet(fromKey, true, toKey, false);

        // Update range
        final Scatter3D first = Formats.firstOrNull(intersection.iterator());
        if (first != null) {
            min = ObservationTime.toMillis(first);
        }
        final Scatter3D last = Formats.firstOrNull(intersection.descendingIterator());
        if (last != null) {
            final long time = ObservationTime.toMillis(last);
            final long endTime = time + (10 * (long) last.getDuration());
            // Only an end strictly after range.upper is clipped. Example: a last record at 5000
            // with duration 30 and a range end of exactly 5300 keeps 5300 as max.
            if (endTime > range.upper.getTime()) {
                max = time;
            } else {
                max = endTime;
            }
        }
        // This only happens when no object matched, because min stays at MAX_VALUE and max at
        // MIN_VALUE. The result is then (0, 0).
        if (min > max) {
            return new Span<>(0L, 0L);
        } else {
            return new Span<>(min, max);
        }
    }

    /**
     * Get time range of all objects in this index
     *
     * @return time range
     */
    public Range2<Long> getRange() {
        // Only pelagic objects count. The upper bound is the end of the last one, time + 10 ×
        // duration, and it is not clipped.
        final NavigableSet<Scatter3D> pelagic = setsByType.get(SchoolType.PELAGIC);
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;
        final Scatter3D first = Formats.firstOrNull(pelagic.iterator());
        if (first != null) {
            // Example: a first pelagic record at 1000 and a last at 5000 with duration 30 give the
            // span (1000, 5300).
            min = ObservationTime.toMillis(first);
        }
        final Scatter3D last = Formats.firstOrNull(pelagic.descendingIterator());
        if (last != null) {
            final long time = ObservationTime.toMillis(last);
            final long endTime = time + (10L * last.getDuration());
            max = endTime;
        }
        // min exceeds max only when the pelagic set is empty, since a single record sets both.
        if (min > max) {
            return new Span<>(0L, 0L);
        } else {
            return new Span<>(min, max);
        }
    }

    /**
     * Gets all sets in this index, by type
     *
     * @return sets
     */
    public Map<SchoolType, NavigableSet<Scatter3D>> getScatterSets() {
        // Returns the internal map itself, so callers can change the index through it.
        return setsByType;
    }

    /**
     * The same sets as {@link #getScatterSets}, by type.
     */
    public Map<SchoolType, NavigableSet<Scatter3D>> asMap() {
        // The same mutable map as getScatterSets; nothing is copied or wrapped.
        return setsByType;
    }

    private NavigableSet<Scatter3D> setFor(final SchoolType type) {
        return setsByType.get(type);
    }

    /**
     * Gets number of object in this index
     *
     * @return number of objects
     */
    public int size() {
        // Adds up the size of every type's set, and for a filtered store this counts through the
        // views. A ConcurrentSkipListSet counts its size by walking its elements, so this takes
        // time linear in the number of records.
        int n = 0;
        for (final NavigableSet<Scatter3D> set : setsByType.values()) {
            n += set.size();
        }
        return n;
    }

    /**
     * Checks if index is empty
     *
     * @return true if index is empty
     */
    public boolean isEmpty() {
        // Goes through size, so it also walks every set.
        return size() == 0;
    }

    /**
     * In a filtered index the sets are views, so this also removes those objects from the source
     * index.
     */
    final void clear() {
        for (final NavigableSet<Scatter3D> set : setsByType.values()) {
            set.clear();
        }
    }

    /**
     * Objects that compare equal under scatterOrder count as one, so a later add of an equal
     * object is dropped.
     */
    private static NavigableSet<Scatter3D> newSet() {
        // ConcurrentSkipListSet iterators are weakly consistent and never throw
        // ConcurrentModificationException, so the sets can change while views over them are being
        // read.
        return new ConcurrentSkipListSet<>(RegrowController.BY_TIME);
    }

    void indexAll(Collection<Scatter3D> scatters) {
        for (final Scatter3D scatter : scatters) {
            // Scatters whose type code fromCode does not map to a type are skipped. The duplicate
            // assertion only runs with assertions enabled.
            final SchoolType type = SchoolType.fromCode(
                    scatter.getCompId().getScatterType3D());
            if (type != null) {
                // The set for a known type is never null, because both constructors put a set in
                // for every type.
                final boolean added = setsByType.get(type).add(scatter);
                // With assertions off, a record equal to one already in the set leaves the set
                // unchanged and nothing is reported.
                assert added : scatter;
            }
        }
    }

}
