/*
 * Keeps float intervals sorted by lower bound. On insert it merges intervals that touch, and on
 * removal it splits the ones that are cut. Each add or remove mutates the list through
 * insertMerged or cutRange and then re-sorts. The static with/without helpers do the same on a
 * copy, so the source is left unchanged. Queries scan every interval linearly.
 */
package no.torteno.tools.range;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A set of float intervals.
 */
public class FloatRangeList implements Iterable<FloatInterval> {

    /**
     * Re-sorted by lo after each add or remove; getRanges and iterator hand out this live list, so
     * outside edits skip merging and sorting.
     */
    private final List<FloatInterval> ranges;

    private static final Comparator<FloatInterval> BY_START = (r1, r2) -> Float.compare(r1.lo, r2.lo);

    public FloatRangeList() {
        this.ranges = new ArrayList<>();
    }

    public FloatRangeList(FloatInterval range) {
        this.ranges = new ArrayList<>(1);
        this.ranges.add(range);
    }

    public FloatRangeList(List<FloatInterval> ranges) {
        this.ranges = new ArrayList<>(ranges.size());
        addRanges(ranges);
    }

    /**
     * Presizes for extra intervals beyond the source's; the source's elements are added to a new
     * list rather than sharing its list.
     */
    private FloatRangeList(FloatRangeList source, int extra) {
        ranges = new ArrayList<>(source.getRanges().size() + extra );
        ranges.addAll(source.getRanges());
    }

    /**
     * @return a copy of this instance.
     */
    public FloatRangeList copy() {
        return new FloatRangeList(this, 0);
    }

    public static FloatRangeList withRange(FloatRangeList original, FloatInterval additional) {
        final FloatRangeList copy = new FloatRangeList(original, 1);
        copy.addRange(additional);
        return copy;
    }

    public static FloatRangeList withRanges(FloatRangeList original, FloatRangeList additionals) {
        final FloatRangeList copy = new FloatRangeList(original, additionals.size());
        copy.addRanges(additionals.getRanges());
        return copy;
    }

    /**
     * One extra slot, because cutting an interval out of the middle of another leaves two pieces
     * where there was one.
     */
    public static FloatRangeList withoutRange(FloatRangeList original, FloatInterval additional) {
        final FloatRangeList copy = new FloatRangeList(original, 1);
        copy.removeRange(additional );
        return copy;
    }

    public static FloatRangeList withoutRanges(FloatRangeList original, FloatRangeList removed) {
        final FloatRangeList copy = new FloatRangeList(original, removed.size());
        copy.removeRanges(removed.getRanges());
        return copy;
    }

    private void sortRanges() {
        ranges.sort(BY_START);
    }

    private void insertMerged(FloatInterval range) {
        // Walks backwards so removing index i never shifts entries still to be visited. Every
        // existing interval that touches the incoming one is removed and absorbed via union, so
        // one appended interval replaces them all. For example, if [1,3] and [5,7] both touch
        // [3,5], both are removed and the union of all three is appended.
        for (int i=ranges.size()-1; i>=0; --i){
            final FloatInterval existing = ranges.get(i);
            if (existing.touches(range)){
                ranges.remove(i);
                range = range.union(existing);
            }
        }
        ranges.add(range);
    }

    public void addRanges(Collection<FloatInterval> intervals) {
        intervals.forEach(this::insertMerged);
        // Sorts once after all inserts, since insertMerged always appends at the end.
        sortRanges();
    }

    public void addRange(FloatInterval range) {
        insertMerged(range);
        sortRanges();
    }

    private void cutRange(FloatInterval range) {
        // Walks backwards for the same reason. Pieces appended at the end lie past the current
        // index, so this cut never revisits them. For existing [0,10] cut by [3,5], the remainders
        // [0,3] and [5,10] are appended; a cut covering the whole interval leaves nothing.
        for (int i=ranges.size()-1; i>=0; --i){
            final FloatInterval existing = ranges.get(i);
            if (existing.overlaps(range)){
                ranges.remove(i);
                if (existing.lo<range.lo) {
                    ranges.add( FloatInterval.of(existing.lo, range.lo));
                }
                if (range.hi<existing.hi) {
                    ranges.add( FloatInterval.of(range.hi, existing.hi));
                }
            }
        }
    }



    /**
     * Remove a collection of ranges from this instance.
     *
     * @param intervals The ranges to remove.
     */
    public void removeRanges(Collection<FloatInterval> intervals) {
        intervals.forEach(this::cutRange);
        sortRanges();
    }

    public void removeRange(FloatInterval range) {
        cutRange(range);
        sortRanges();
    }

    public void intersectRange(FloatInterval range) {
        for (int i = ranges.size() - 1; i >= 0; --i) {
            final FloatInterval original = ranges.get(i);
            // Replacing in place keeps the sorted order without a re-sort; intervals whose
            // intersection is empty are dropped.
            final FloatInterval r = original.intersection(range);
            if (!r.isEmpty()) {
                ranges.set(i, r);
            } else {
                ranges.remove(i);
            }
        }
    }

    /**
     * Is {@code other} overlapping with any of the contained elements.
     *
     * @param other The range to query.
     * @return True if there is any overlap between this one and the one
     * in {@code other}.
     */
    public boolean overlaps(FloatInterval other) {
        for (final FloatInterval r : ranges) {
            if (r.overlaps(other)) return true;
        }
        return false;
    }

    /**
     * @param other Range to query for.
     * @return True if a single range of this instance contains the range {@code other} in its
     *         entirety.
     */
    public boolean contains(FloatInterval other) {
        for (final FloatInterval r : ranges) {
            if (r.containsInterval(other)) return true;
        }
        return false;
    }

    public boolean overlapsMoreThan(FloatInterval range, float expected) {
        for (final FloatInterval r : ranges) {
            // True as soon as a single interval's intersection with range is wider than expected;
            // widths are not summed across intervals.
            final float w = r.intersection(range).width();
            if (w > expected) return true;
        }
        return false;
    }
    
    public float nearest(float v) {
        float bestDst = Float.MAX_VALUE;
        // NaN is returned when the list is empty. Each interval's clamp of v is a candidate and
        // only a strictly closer one wins, so ties keep the earlier interval; if clamping 3 gives
        // 1 and 4, distances 2 and 1 pick 4.
        float bestV = Float.NaN;
        for (final FloatInterval r : ranges) {
            final float nearV = r.clamp(v);
            final float dst = Math.abs(nearV - v);
            if (dst < bestDst) {
                bestDst = dst;
                bestV = nearV;
            }
        }
        return bestV;
    }
    
    /**
     * @return The raw ranges data.
     */
    public List<FloatInterval> getRanges() {
        return ranges;
    }

    public boolean isEmpty() {
        return ranges.isEmpty();
    }

    public int size() {
        return ranges.size();
    }

    @Override
    public Iterator<FloatInterval> iterator() {
        return ranges.iterator();
    }

    public boolean containsValue(float f) {
        for (FloatInterval range : ranges) {
            // Tests the single value half-open, whereas contains checks whole intervals.
            if (range.containsHalfOpen(f)) {
                return true;
            }
        }
        return false;
    }

    public static FloatRangeList intersection(FloatRangeList a, FloatRangeList b) {
        if (a.isEmpty() || b.isEmpty()) {
            return new FloatRangeList();
        }
        FloatRangeList result = new FloatRangeList();
        // Intersects a fresh copy of a with each interval of b and gathers all the pieces;
        // addRanges then merges touching pieces and sorts them.
        List<FloatInterval> ranges = new ArrayList<>();
        for (FloatInterval range : b) {
            FloatRangeList partial = new FloatRangeList(a, 0);
            partial.intersectRange(range);
            ranges.addAll(partial.getRanges());
        }
        result.addRanges(ranges);
        return result;
    }

}
