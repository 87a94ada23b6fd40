package no.torteno.tools.range;

import java.util.Iterator;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * A set of element ranges.
 *
 * @param <K> Type of finite points defining the span
 *
 */
public interface RangeSet<K extends Comparable<? super K>> extends Iterable<Range2<K>> {

    boolean contains(K k);

    /**
     * @param range An instance of {@code Range2<K>}
     * @return {@code true} if no part of the given {@code range} is outside this instance of
     * {@code RangeSet<K>}.
     */
    boolean encloses(Range2<K> range);

    /**
     * @param range An instance of {@code Range2<K>}
     * @return {@code true} if any part of the given {@code range} is inside this instance of
     * {@code RangeSet<K>}.
     */
    boolean overlaps(Range2<K> range);

    /**
     * @param range An instance of {@code Range2<K>}
     */
    default void addRange(Range2<K> range) {
        // Range2 allows lower == upper, so an empty range reaches addBounds with equal bounds.
        addBounds(range.lower, range.upper);
    }
    
    /**
     * @param lower A finite element
     * @param upper A finite element greater than {@code lower}
     */
    void addBounds(K lower, K upper);

    /**
     * @param range An instance of {@code Range2<K>}
     */
    default void removeRange(Range2<K> range) {
        // An empty range reaches removeBounds with equal bounds.
        removeBounds(range.lower, range.upper);
    }

    /**
     * @param lower A finite element
     * @param upper A finite element greater than {@code lower}
     */
    void removeBounds(K lower, K upper);



    /**
     * Clear all ranges from this collection. If this operation returns normally,
 {@code  this.iterator().hasNext()} is guaranteed to return {@code false}.
     */
    void clear();

    /**
     * @return A stream of the ranges in this collection.
     */
    Stream<Range2<K>> ranges();

    /**
     * Returns an iterator over elements of type {@code Range2<K>}.
     *
     * @see #ranges()
     * @return an {@code Iterator}.
     */
    @Override
    default Iterator<Range2<K>> iterator() {
        return ranges().iterator();
    }
    
    /**
     * Performs the given action for each range in this collection. This is equivalent to
     * {@code ranges().forEach(action)}, but may be overridden for improved efficiency.
     *
     * @implSpec The default implementation behaves as if:
     * 
     * <pre>
     * <code>
     *    ranges().forEach(action);
     * </code>
     * </pre>
     *
     */
    @Override
    default void forEach(Consumer<? super Range2<K>> action) {
        ranges().forEach(action);
    }

    /**
     *
     * Performs the given action for each lower and upper bound in this collection.
     *
     * @implSpec The default implementation behaves as if:
     * <pre>
     * <code>
     *     forEach(r -> action.accept(r.lower, r.upper));
     * </code>
     * </pre>
     * @param action A bounds consumer
     */
    default void forEachBounds(BoundsConsumer<K> action) {
        // Goes through forEach, so an overriding forEach is used here too.
        forEach(r -> action.accept(r.lower, r.upper));
    }
}
