/*
 * Static helpers for ranges: constants spanning all longs and floats, and conditional overwriting
 * of map entries. Also collects values overlapping a range, finds the gaps a range set leaves
 * within a domain, and gives a typed view of the shared empty map.
 */
package no.torteno.tools.range;

import java.util.ArrayList;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.function.Predicate;

/**
 * Static helpers and constants for ranges.
 */
public class Ranges {

    public static final Range2<Long> ALL_LONGS = new Span<>(Long.MIN_VALUE, Long.MAX_VALUE);
    public static final Range2<Float> ALL_FLOATS = new Span<>(Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY);

    private Ranges() {
    }

    public static <K extends Comparable<? super K>, V> void putWhere(RangeMap<K, V> map, Range2<K> range, V addV, Predicate<V> subjectFilter) {
        // Matches are gathered first and written afterwards, so the map is never mutated while its
        // entries are being iterated.
        List<Range2<K>> add = new ArrayList<>();
        for (RangeEntry<K, V> rangeVal : map) {
            if (subjectFilter.test(rangeVal.value)) {
                if (range.overlaps(rangeVal.range)) {
                    add.add(rangeVal.range);
                }
            }
        }
        for (Range2<K> r : add) {
            // Clamping trims each match to range, so only the overlapping part gets addV; for
            // range [5,10) and entry [0,7), this puts [5,7).
            map.putRange(range.clamp(r.lower), range.clamp(r.upper), addV);
        }
    }

    public static <K extends Comparable<? super K>, V extends Comparable<? super V>> NavigableSet<V> valuesIn(RangeMap<K, V> map, Range2<K> range) {
        NavigableSet<V> values = new TreeSet<>();
        for (RangeEntry<K, V> e : map) {
            if (range.overlaps(e.range)) {
                values.add(e.value);
            }
        }
        return values;
    }

    public static <K extends Comparable<? super K>> RangeSet<K> gaps(RangeSet<K> ranges, Range2<K> domain) {
        RangeSet<K> list = new SortedRangeSet<>();
        Range2<K> prev = null;
        for (Range2<K> r : ranges) {
            // Relies on ranges iterating in ascending order. Each gap runs from the previous
            // range's upper, or domain.lower for the first, to the next lower, and the block after
            // the loop adds the tail up to domain.upper. Domain [0,10) with [2,3),[5,6) gives gaps
            // [0,2),[3,5),[6,10).
            K l = prev == null ? domain.lower : prev.upper;
            K u = r.lower;
            if ( u.compareTo(l) > 0 ) { 
                list.addBounds(l, u);
            }
            prev = r;
        }
        {
            K l = prev == null ? domain.lower : prev.upper;
            K u = domain.upper;
            if ( u.compareTo(l) > 0 ) { 
                list.addBounds(l, u);
            }
        }
        return list;
    }

    public static <K extends Comparable<K>, V> RangeMap<K, V> emptyMap() {
        // The unchecked cast holds because the empty map stores nothing and never returns a K or
        // V.
        return (RangeMap<K, V>) EmptyRangeMap.INSTANCE;
    }
}
