package no.torteno.tools.range;

import no.torteno.tools.Maxima;
import no.torteno.tools.Minima;

/**
 * A closed-open range of objects.
 *
 * No attempt is made to prevent client classes from implementing this type.
 *
 * @param <E> Type of finite points defining the span
 */
public abstract class Range2<E extends Comparable<? super E>> {

    /**
     * Lower bound, inclusive (closed)
     */
    public final E lower;

    /**
     * Upper bound, exclusive (open)
     */
    public final E upper;

    /**
     * Equal bounds give an empty range; only a reversed pair is rejected.
     */
    protected Range2(E l, E u) {
        if (l.compareTo(u) > 0) {
            throw new IllegalArgumentException(l + " > " + u);
        }
        this.lower = l;
        this.upper = u;
    }

    /**
     * @return Whether the span encloses the null set.
     */
    public boolean isEmpty() {
        return lower.compareTo(upper) == 0;
    }

    public boolean contains(E e) {
        return lower.compareTo(e) <= 0 && upper.compareTo(e) > 0;
    }

    public boolean containsExclusive(E e) {
        return lower.compareTo(e) < 0 && upper.compareTo(e) > 0;
    }

    public boolean containsInclusive(E e) {
        return lower.compareTo(e) <= 0 && upper.compareTo(e) >= 0;
    }

    /**
     * An empty range counts as enclosed by any range, wherever it lies.
     */
    public boolean encloses(Range2<E> other) {
        if (other.isEmpty()) {
            return true;
        }
        return lower.compareTo(other.lower) <= 0 && upper.compareTo(other.upper) >= 0;
    }

    /**
     * @param other An instance of Range2
     * @return true if the intersection of this and {@code other} is not the null set,
     * unless {@code other} is zero-width, in which case the result is {@code false}.
     */
    public boolean overlaps(Range2<E> other) {
        if (other.isEmpty()) {
            return false;
        }
        // Half-open, so [1,3) and [3,5) don't overlap. Only other is checked for emptiness; an
        // empty range strictly inside other still overlaps it.
        return lower.compareTo(other.upper) < 0 && upper.compareTo(other.lower) > 0;
    }

    /**
     * Values at or past upper give upper, although contains() excludes it.
     */
    public E clamp(E e) {
        if (lower.compareTo(e) >= 0) {
            return lower;
        }
        if (upper.compareTo(e) <= 0) {
            return upper;
        }
        return e;
    }

    @SuppressWarnings("unchecked")
    public Range2<E> intersect(Range2<E> other) {
        if (other.isEmpty()) {
            return other;
        }
        if (this.isEmpty()) {
            return this;
        }
        E l = Maxima.max(lower, other.lower);
        E u = Minima.min(upper, other.upper);
        if (l.compareTo(u) > 0) {
            u = l;
        }
        return new Span<>(l, u);
    }

    @Override
    public String toString() {
        return "[" + lower + ", " + upper + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // All empty ranges are equal regardless of position, matching the constant hash of 0.
        if (o instanceof Range2 r2) {
            if (r2.isEmpty()) {
                return this.isEmpty();
            }
            return lower.equals(r2.lower) && upper.equals(r2.upper);
        }
        return false;
    }

    /**
     * @return A hash code depending on the lower and upper bounds,
     * except that empty ranges are assigned a constant single hash of 0.
     *
     */
    @Override
    public int hashCode() {
        if (isEmpty()) {
            return 0;
        }
        return 31 * lower.hashCode() + upper.hashCode();
    }
}
