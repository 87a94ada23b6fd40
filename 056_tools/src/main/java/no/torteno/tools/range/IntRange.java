/*
 * Immutable pair of int bounds with clamping, a membership test and value equality, so ranges can
 * serve as map keys.
 */
package no.torteno.tools.range;

/**
 * A range of whole numbers from {@code start} (included) to {@code end} (excluded), such as the sample layers an
 * echo covers.
 */
public final class IntRange {

    public final int start;
    public final int end;

    public IntRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /** The number nearest to {@code value} within the range's bounds. */
    public int clamp(int value) {
        return Math.max(start, Math.min(end, value));
    }

    /** Whether {@code value} lies within the range's bounds. */
    public boolean accepts(int value) {
        return value >= start && value <= end;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to another IntRange with both bounds the same; null and other types give
        // false.
        return o instanceof IntRange r && r.start == start && r.end == end;
    }

    @Override
    public int hashCode() {
        // Combines both bounds, so equal ranges hash alike; for example [2, 5) gives 31 * 2 + 5 =
        // 67.
        return 31 * start + end;
    }

    @Override
    public String toString() {
        return "[" + start + ", " + end + ")";
    }
}
