/*
 * A shared, stateless RangeMap with no entries: lookups come back empty, size is zero, iteration
 * yields nothing and clear has nothing to do, while writes are refused.
 */
package no.torteno.tools.range;

import java.util.Optional;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

class EmptyRangeMap implements RangeMap<Comparable<Comparable<?>>, Object> {

    static final RangeMap<?, ?> INSTANCE = new EmptyRangeMap();

    private EmptyRangeMap() {}
    
    @Override
    public void putRange(Comparable<Comparable<?>> lower, Comparable<Comparable<?>> upper, @Nullable Object value) {
        // The interface allows accessor-only maps to refuse writes this way; put, remove and
        // removeBounds all route here and fail too.
        throw new UnsupportedOperationException();
    }

    @Override
    public Optional<Object> get(Comparable<Comparable<?>> key) {
        return Optional.empty();
    }

    @Override
    public void clear() {
        // Already cleared
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public Stream<RangeEntry<Comparable<Comparable<?>>, Object>> entries() {
        return Stream.empty();
    }
}
