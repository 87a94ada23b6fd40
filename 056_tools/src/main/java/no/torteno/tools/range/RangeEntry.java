/*
 * Immutable pair of a Range2 and the value a RangeMap maps to it; both fields are public and set
 * once.
 */
package no.torteno.tools.range;

/**
 * A range of a {@link RangeMap} with the value mapped to it.
 *
 * @param <K> Type of the range bounds
 * @param <V> Type of the value
 */
public class RangeEntry<K extends Comparable<? super K>, V> {

    public final Range2<K> range;

    public final V value;

    public RangeEntry(Range2<K> range, V value) {
        this.range = range;
        this.value = value;
    }
}
