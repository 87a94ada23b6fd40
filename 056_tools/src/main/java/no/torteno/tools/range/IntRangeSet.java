package no.torteno.tools.range;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import no.torteno.tools.MathUtils;

/**
 * A set of half-open integer ranges stored as sorted pairs of bounds.
 */
public class IntRangeSet implements Iterable<Range2<Integer>> {

    /**
     * Even length, ascending. bounds[2k] is an inclusive lower bound and bounds[2k+1] an exclusive
     * upper, e.g. {1,3,5,8} holds 1, 2, 5, 6 and 7.
     */
    private int[] bounds;

    public IntRangeSet() {
        this.bounds = MathUtils.EMPTY_INTS;
    }

    /**
     * An empty or reversed pair gives the empty set.
     */
    public IntRangeSet(int lower, int upper) {
        if (lower < upper) {
            this.bounds = new int[]{lower, upper};
        } else {
            this.bounds = MathUtils.EMPTY_INTS;
        }
    }

    /**
     * Bounds are taken as given, not sorted or merged; an odd count is rejected with the size as
     * message.
     */
    public IntRangeSet(List<Integer> bounds) {
        if (bounds.size() % 2 != 0) {
            throw new IllegalArgumentException(String.valueOf(bounds.size()));
        }
        this.bounds = MathUtils.toIntArray(bounds);
    }

    /**
     * An odd count is closed with bAddIfOdd as the final upper bound.
     */
    public IntRangeSet(List<Integer> bounds, int bAddIfOdd) {
        int size = bounds.size();
        this.bounds = new int[size + size % 2];
        for (int i = 0; i < size; i++) {
            this.bounds[i] = bounds.get(i);
        }
        if (size % 2 != 0) {
            this.bounds[size] = bAddIfOdd;
        }
    }

    @Override
    public String toString() {
        return Arrays.toString(bounds);
    }

    /**
     * Clones the array, unlike getBounds(), which returns the live one.
     */
    public IntRangeSet copy() {
        IntRangeSet s = new IntRangeSet();
        s.bounds = bounds.clone();
        return s;
    }

    public int[] getBounds() {
        return bounds;
    }

    /** The bounds ({@link #getBounds()}): start/end pairs, flat, end excluded. */
    public int[] toArray() {
        return getBounds();
    }

    /** Removes each range (end excluded). */
    public void subtract(Iterable<? extends Range2<Integer>> ranges) {
        for (Range2<Integer> range : ranges) {
            removeRange(range.lower, range.upper);
        }
    }

    public boolean contains(int v) {
        // With {1,3,5,8}: 3 is found at odd index 1, so it is outside; 4 inserts at 2, outside; 6
        // inserts at 3, inside.
        int i = Arrays.binarySearch(bounds, v);
        if (i >= 0) {
            // An exact match is inside only if it is a lower bound (even index)
            return (i % 2) == 0;
        }
        // v was not found, undo binarySearch()'s math
        i = -1 - i;
        // An odd insertion point lies between a lower and an upper bound
        return ((i) % 2) != 0;
    }

    /**
     * Check if this set of ranges is free of any value (i.e. the union of all
     * its ranges are the null set).
     *
     * @return Whether the union of all ranges in this set is the null set.
     */
    public boolean isEmpty() {
        return bounds.length == 0;
    }

    /**
     * Clear all ranges from this collection. If this operation returns normally,
     * {@link #isEmpty()} is guaranteed to return {@code true}.
     */
    public void clear() {
        bounds = MathUtils.EMPTY_INTS;
    }

    /**
     * @return Whether the collection of ranges was changed
     */
    public boolean addRange(int lower, int upper) {
        // lower first
        int iStart = Arrays.binarySearch(bounds, lower);
        // Upper bound next
        int iEnd = Arrays.binarySearch(bounds, upper);
        // Undo binarySearch()'s math
        iStart = (iStart < 0 ? -1 - iStart : iStart);
        // Rounds down to the lower bound of the range holding or following lower. Adding [2,6) to
        // {1,3,5,8}: start 0, end 3, result {1,8}.
        int iStartSrc = iStart - iStart % 2;
        // Undo binarySearch()'s math
        // Special case, since inclusive end is exclusive start
        int iEndSrc;
        if (iEnd >= 0) {
            // Upper equal to a lower bound (even index) reaches to that range's upper, so touching
            // ranges join: {5,8} plus [3,5) gives {3,8}.
            iEndSrc = iEnd + (iEnd + 1) % 2;
        } else {
            iEnd = -1 - iEnd;
            // An odd insertion point lies inside a range and is kept; an even one steps back to
            // the previous upper bound, giving end < start for a plain insert.
            iEndSrc = iEnd - (iEnd + 1) % 2;
        }
        return insertRange(lower, upper, iStartSrc, iEndSrc);
    }

    /**
     * @return Whether the collection of ranges was changed
     */
    public boolean removeRange(int lower, int upper) {
        // lower first
        int iStart = Arrays.binarySearch(bounds, lower);
        // Upper bound next
        int iEnd = Arrays.binarySearch(bounds, upper);
        // Undo binarySearch()'s math
        iStart = (iStart < 0 ? -1 - iStart : iStart);
        // Removal reuses insertRange with the parity flipped: the gap (upper, next lower) is what
        // gets inserted. Removing [3,5) from {1,8} gives {1,3,5,8}. An index of -1 stands for the
        // open gap before the first lower bound.
        int iStartSrc = iStart - (iStart + 1) % 2;
        // Undo binarySearch()'s math
        int iEndSrc;
        if (iEnd >= 0) {
            iEndSrc = iEnd + iEnd % 2;
        } else {
            iEnd = -1 - iEnd;
            iEndSrc = iEnd - iEnd % 2;
        }
        return insertRange(lower, upper, iStartSrc, iEndSrc);
    }

    /**
     * Retain only that part of this set inside the half-open interval (min,max)
     *
     * @param min
     * @param max
     */
    public void restrictTo(int min, int max) {
        if (isEmpty()) {
            return;
        }
        removeRange(bounds[0], min);
        if (isEmpty()) {
            return;
        }
        // Each call is a no-op when the bounds are already inside min/max, since insertRange
        // ignores end <= start.
        removeRange(max, bounds[bounds.length - 1]);
    }

    /**
     * @param iStart Index of bounds at which insertion should start (replacing/deleting other ranges)
     * @param iEnd Index of bounds before which insertion should stop
     * @return Whether the collection of ranges was changed
     */
    private boolean insertRange(int start, int end, int iStart, int iEnd) {
        // iStart may be -1 and iEnd may equal bounds.length. iEnd < iStart means no bounds lie
        // between, so two slots are added. iEnd == iStart + 1 means one pair is widened in place.
        // Otherwise several pairs collapse into one.
        if (end <= start) {
            return false;
        }
        if (iEnd < iStart) {
            // No existing ranges to delete, direct insertion
            int[] ranges = spliceOut(iStart, iEnd);
            ranges[iStart] = start;
            ranges[iStart + 1] = end;
            bounds = ranges;
            return true;
        } else if (iEnd == iStart + 1) {
            // Nothing changes if the existing range already covers the new one
            if ((iStart >= 0 && start < bounds[iStart])
                    || (iEnd < bounds.length && end > bounds[iEnd])) {
                if (iStart >= 0) {
                    bounds[iStart] = Math.min(bounds[iStart], start);
                }
                if (iStart + 1 < bounds.length) {
                    bounds[iStart + 1] = Math.max(bounds[iEnd], end);
                }
            } else {
                return false;
            }
        } else {
            // Ranges getting joined into one is the tricky part
            int[] ranges = spliceOut(iStart, iEnd);
            if (iStart >= 0) {
                ranges[iStart] = Math.min(bounds[iStart], start);
            }
            if (iStart + 1 < ranges.length) {
                ranges[iStart + 1] = Math.max(bounds[iEnd], end);
            }
            bounds = ranges;
        }
        return true;
    }

    private int[] spliceOut(int start, int end) {
        // Drops indices start..end and reserves two slots at start, e.g. length 4, start 0, end 3
        // gives 2, and start 4, end 3 gives 6. With start -1 only the slot at 0 is inside the
        // array.
        int newLen = bounds.length - (end + 1 - (start + 2));
        if (newLen == 0) {
            return MathUtils.EMPTY_INTS;
        }
        int[] ranges = new int[newLen];
        if (start > 0) {
            System.arraycopy(bounds, 0, ranges, 0, start);
        }
        if (start + 2 < ranges.length) {
            System.arraycopy(bounds, end + 1, ranges, start + 2, ranges.length - (start + 2));
        }
        return ranges;
    }

    public boolean addRanges(IntRangeSet rleSrc) {
        boolean changed = false;
        int[] bSrc = rleSrc.getBounds();
        for (int i = 0; i < bSrc.length;) {
            // Java evaluates arguments left to right, so this reads one lower/upper pair per
            // iteration.
            changed |= addRange(bSrc[i++], bSrc[i++]);
        }
        return changed;
    }

    public boolean removeRanges(IntRangeSet rleSrc) {
        boolean changed = false;
        int[] bSrc = rleSrc.getBounds();
        for (int i = 0; i < bSrc.length;) {
            changed |= removeRange(bSrc[i++], bSrc[i++]);
        }
        return changed;
    }

    public boolean intersects(IntRangeSet other) {
        return overlapsArrays(this.bounds, other.getBounds());
    }

    /**
     * Steps through both sorted arrays together, advancing whichever range lies wholly before the
     * other. Ranges that only touch do not overlap.
     */
    private static boolean overlapsArrays(int[] rles1, int[] rles2) {
        if (rles1.length == 0 || rles2.length == 0) {
            return false;
        }
        int s1 = rles1[0], e1 = rles1[1], s2 = rles2[0], e2 = rles2[1];
        int nFirst = 2, nSecond = 2;
        while (true) {
            if (s1 >= e2 || e1 <= s2) {
                // Advance first RangeSet if possible, else attempt to advance the second
                if (e1 <= s2 && nFirst < rles1.length) {
                    s1 = rles1[nFirst++];
                    e1 = rles1[nFirst++];
                } else {
                    // Advance one RangeSet, return false if none can be advanced
                    if (e2 <= s1 && nSecond < rles2.length) {
                        s2 = rles2[nSecond++];
                        e2 = rles2[nSecond++];
                    } else {
                        return false;
                    }
                }
            } else {
                // Definite overlap/intersection
                return true;
            }
        }
    }

    /**
     * Performs differential compression of the range data.
     *
     * @return A string with lengths of contained ranges multiplexed by gaps.
     */
    public String toDeltaString() {
        // Each bound is written relative to the previous one, starting from 0: {1,3,5,8} gives "1
        // 2 2 3", alternating gaps and lengths. Empty gives "".
        final StringBuilder sb = new StringBuilder();
        int run_end = 0;
        for (int i = 0; i < bounds.length; i++) {
            if (sb.length() != 0) {
                sb.append(' ');
            }
            sb.append(bounds[i] - run_end);
            run_end = bounds[i];
        }
        return sb.toString();
    }

    public Stream<Range2<Integer>> asRanges() {
        return IntStream.range(0, bounds.length / 2).mapToObj(i -> new Span<>(bounds[2 * i], bounds[2 * i + 1]));
    }

    /**
     * Returns an iterator over elements of type Range2.
     *
     * @see #asRanges()
     * @return an Iterator.
     */
    @Override
    public Iterator<Range2<Integer>> iterator() {
        return asRanges().iterator();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        IntRangeSet other = (IntRangeSet) obj;
        // Compares raw bounds, so {1,3,3,5} and {1,5} are not equal.
        return Arrays.equals(bounds, other.bounds);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.bounds);
    }
}
