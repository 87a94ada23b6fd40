/*
 * Keeps Scatter2D records in one concurrent sorted set per ScatterType, ordered by
 * ScatterFactory.KEY_ORDER. A derived index restricts an existing one to a ping interval. Its time
 * bounds are taken from the PELAGIC_2D set alone, then applied to every type, and trailing
 * scatters that run past the bound are cut off. The derived sets are views of the old index's
 * sets, not copies. Range queries report (0, 0) when no scatter lies in range.
 */
package no.torteno.prombe.lsss.engine.database;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.NavigableSet;
import java.util.concurrent.ConcurrentSkipListSet;

import no.torteno.korona.data.ping.PingInterval;
import no.torteno.lsss.database.util.ObservationTimes;
import no.torteno.prombe.lsss.engine.database.tables.ScatterType;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.tools.Utils;
import no.torteno.tools.pair.BasicPair;
import no.torteno.tools.pair.Pair;

/**
 * Cache of scatter objects in the current survey, sorted per scatter type.
 */
public class ScatterIndex {

    /**
     * The constructor fills this with an empty set for each enum constant, so get never returns
     * null for a type.
     */
    final Map<ScatterType, NavigableSet<Scatter2D>> scatterSets = new EnumMap<>(ScatterType.class);
    
    public ScatterIndex() {
        for (ScatterType type : ScatterType.values()) {
            scatterSets.put(type, newSortedSet());
        }
    }

    /**
     * Create a derived scatter index from the old scatter cache.
     */
    ScatterIndex(ScatterIndex old, PingInterval newInterval) {
        this();
        // An empty interval leaves every set empty.
        if (newInterval.isEmpty()) {
            return;
        }
        Pair<Long> range = old.findRange(newInterval);
        // Probe keys built from times alone mark the subset bounds; the upper bound is exclusive.
        Scatter2D minKey = ScatterFactory.createKey(range.first, 0);
        Scatter2D maxKey = ScatterFactory.createKey(range.second, 0);
        for (ScatterType scatterType : ScatterType.values()) {
            NavigableSet<Scatter2D> original = old.scatterSets.get(scatterType);
            // subSet returns a live view of the old set, so later changes to either index show
            // through in the other.
            NavigableSet<Scatter2D> filtered = original.subSet(minKey, true, maxKey, false);
            Scatter2D lastItem = Utils.firstOrNull(filtered.descendingIterator());
            // Example: with range end 250, a last item at 200 with duration 6 ends at 260. The
            // view is cut to end before that item, and the new last item is checked, until one
            // ends by 250.
            while (lastItem != null && (ObservationTimes.getTime(lastItem) + 10L * lastItem.getDuration() > range.second)) {
                filtered = original.subSet(minKey, true, lastItem, false);
                lastItem = Utils.firstOrNull(filtered.descendingIterator());
            }
            scatterSets.put(scatterType, filtered);
        }
    }

    /**
     * Find the range of time for scatters within the original ping interval
    */
    private Pair<Long> findRange(PingInterval newInterval) {
        // Starting at MAX and MIN makes min exceed max when nothing is found, which the return
        // maps to (0, 0). The derived constructor then builds empty views, because [key(0),
        // key(0)) holds nothing.
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;
        Scatter2D minKey = ScatterFactory.createKey(newInterval.first.getTime(), 0);
        Scatter2D maxKey = ScatterFactory.createKey(newInterval.second.getTime(), 0);
        NavigableSet<Scatter2D> filtered = scatterSets.get(ScatterType.PELAGIC_2D).subSet(minKey, true, maxKey, false);
        Scatter2D firstItem = Utils.firstOrNull(filtered.iterator());
        if (firstItem != null) {
            min = ObservationTimes.getTime(firstItem);
        }
        Scatter2D lastItem = Utils.firstOrNull(filtered.descendingIterator());
        if (lastItem != null) {
            long safeEnd = ObservationTimes.getTime(lastItem);
            long minEnd = safeEnd + 10L * lastItem.getDuration();
            // A scatter's end is its time plus 10 times its duration; if that passes the interval
            // end, the scatter's start is used instead. Example: start 200 and duration 5 give 200
            // for interval end 240, and 250 for interval end 260.
            max = (minEnd > newInterval.second.getTime()) ? safeEnd : minEnd;
        }
        return (min > max) ? new BasicPair<Long>(0L, 0L) : new BasicPair<Long>(min, max);
    }

    /**
     * Find the full time range of the scatter data in the cache.
     * @return The start and stop times of the scatter data.
     */
    public Pair<Long> getOverallRange() {
        NavigableSet<Scatter2D> rangeSet = scatterSets.get(ScatterType.PELAGIC_2D);
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;
        Scatter2D firstItem = Utils.firstOrNull(rangeSet.iterator());
        if (firstItem != null) {
            min = ObservationTimes.getTime(firstItem);
        }
        Scatter2D lastItem = Utils.firstOrNull(rangeSet.descendingIterator());
        if (lastItem != null) {
            // Unlike findRange, this always uses the last scatter's full end time.
            max = ObservationTimes.getTime(lastItem) + 10L * lastItem.getDuration();
        }
        return (min > max) ? new BasicPair<Long>(0L, 0L) : new BasicPair<Long>(min, max);
    }

    public Map<ScatterType, NavigableSet<Scatter2D>> getScatterSets() {
        return scatterSets;
    }

    private NavigableSet<Scatter2D> getSet(ScatterType type) {
        return scatterSets.get(type);
    }

    public int countScatters() {
        int count = 0;
        for (NavigableSet<Scatter2D> scatters : scatterSets.values()) {
            // ConcurrentSkipListSet.size walks the whole set, so this count costs time linear in
            // the number of scatters.
            count += scatters.size();
        }
        return count;
    }

    public boolean isEmpty() {
        return countScatters() == 0;
    }

    final void clearAll() {
        for (NavigableSet<Scatter2D> scatters : scatterSets.values()) {
            // On a derived index the sets are views, so clearing them also removes the items from
            // the old index.
            scatters.clear();
        }
    }

    /**
     * Find a suitable data structure for the scatter cache.
     * A sorted set lets us add and remove single items without
     * keeping track of excess duplicates.
     * @return A NavigableSet optimised for concurrent access.
     */
    private static NavigableSet<Scatter2D> newSortedSet() {
        // The comparator decides uniqueness, so two scatters that are equal under KEY_ORDER count
        // as one entry.
        return new ConcurrentSkipListSet<>(ScatterFactory.KEY_ORDER);
    }

    private void addScatters(Collection<Scatter2D> newScatters) {
        for (Scatter2D scatter : newScatters) {
            // Scatters whose type code maps to no ScatterType are skipped. The assert flags a
            // scatter already present under the same key.
            ScatterType scatterType = ScatterType.fromCode(scatter.getCompId().getScatterType2D());
            if (scatterType != null) {
                boolean added = scatterSets.get(scatterType).add(scatter);
                assert added : scatter;
            }
        }
    }

}
