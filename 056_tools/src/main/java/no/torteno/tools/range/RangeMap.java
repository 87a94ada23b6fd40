package no.torteno.tools.range;

import java.util.Iterator;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

/**
 * A map whose keys are closed-open ranges.
 *
 * @param <K> A range bound.
 */
public interface RangeMap<K extends Comparable<? super K>, V> extends Iterable<RangeEntry<K, V>> {

    /**
     * @param range A range in this collection
     * @param value A value
     */
    default void put(Range2<K> range, @Nullable V value) {
        putRange(range.lower, range.upper, value);
    }

    /**
     * @param lower A bound in the map
     * @param upper A bound in the map
     * @param value A value
     * @throws UnsupportedOperationException Descendants may implement this method in a purely
     *         accessor-based way. Those methods <i>must</i> throw this in mutation methods.
     */
    void putRange(K lower, K upper, @Nullable V value);

    /**
     * Disassociate all values from the given range.
     *
     * @param range A range contained in this map.
     */
    default void remove(Range2<K> range) {
        // A null value marks the range as unmapped.
        put(range, null);
    }

    /**
     * @param lower A bound in the map
     * @param upper A bound in the map
     */
    default void removeBounds(K lower, K upper) {
        putRange(lower, upper, null);
    }
    
    /**
     * @param key A key
     * @return The value associated with the range containing {@code key}. Note that implementing
     *         classes <i>must</i> ensure that non-null values are returned.
     */
    Optional<V> get(K key);
    
    default boolean containsKey(K key) {
        // Relies on get() never returning null.
        return get(key).isPresent();
    }

    /**
     * @param range A range
     * @return {@code true} if parts of {@code range} are mapped to non-null (non-absent)
     * values by this map.
     */
    default boolean overlaps(Range2<K> range) {
        return entries().anyMatch(e -> range.overlaps(e.range));
    }

    /**
     * @param range A range
     * @return {@code true} if {@code range} is empty or enclosed by any (or the only needed)
     *         entry in this map.
     */
    default boolean encloses(Range2<K> range) {
        // One entry must enclose the whole range; a range spread over adjacent entries gives
        // false. An empty range is always enclosed, even by an empty map.
        return entries().anyMatch(e -> e.range.encloses(range)) || range.isEmpty();
    }
    
    /**
     * Mark the map with null values over its entire range.
     *
     * @throws UnsupportedOperationException Descendants <i>may</i> implement this.
     */
    void clear();
    
    int size();
    
    boolean isEmpty();

    /* ---- Iteration methods ---- */
    
    Stream<RangeEntry<K, V>> entries();
    
    @Override
    default Iterator<RangeEntry<K, V>> iterator() {
        // Iteration always goes through entries(), so implementations only need to provide that.
        return entries().iterator();
    }
    
    @Override
    default void forEach(Consumer<? super RangeEntry<K, V>> action) {
        entries().forEach(action);
    }
}
