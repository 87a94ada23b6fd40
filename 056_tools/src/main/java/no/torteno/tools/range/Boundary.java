package no.torteno.tools.range;

import org.jetbrains.annotations.Nullable;

/**
 * Represents a discontinuity between two regions represented by values in a {@link RangeMap}.
 */
class Boundary<K extends Comparable<? super K>, V> implements Comparable<Object> {
  /**
   * The key is final because the list is kept sorted by it. Only the value is replaced in place.
   */
  final K key;
  @Nullable V value;

  Boundary(K key, @Nullable V value) {
    this.key = key;
    this.value = value;
  }

  @Override
  public String toString() {
    return key + " -> " + value;
  }

  public int compareKey(K other) {
    return key.compareTo(other);
  }

  // Compares against a bare key, as used by binary searches over the boundary list.
  @SuppressWarnings("unchecked")
  @Override public int compareTo(Object k) {
    return compareKey((K) k);
  }
}
