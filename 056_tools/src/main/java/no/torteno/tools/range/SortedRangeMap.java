package no.torteno.tools.range;

import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

/**
 * A map from intervals to values, that supports adding, replacing and querying for a value at
 * a given key position. The map data structure is not thread safe.
 * <p>
 * This implementation internally stores a sorted list of boundary keys. Retrieval has logarithmic
 * complexity.
 *
 * @param <K> The key type.
 * @param <V> The value type. Null values clear the given range.
 */
public class SortedRangeMap<K extends Comparable<? super K>, V> implements RangeMap<K, V> {
  /**
   * Sorted by key with no duplicates. Each value holds from its key up to the next boundary's key.
   * Keys before the first boundary are unmapped, and a null value marks a gap.
   */
  private final List<Boundary<K, V>> boundaries;

  private SortedRangeMap(List<Boundary<K, V>> boundaries) {
    this.boundaries = boundaries;
  }

  public SortedRangeMap() {
    this(new ArrayList<>());
  }

  public SortedRangeMap<K, V> copy() {
    // Boundaries are mutable, so each one is copied to keep the maps independent.
    List<Boundary<K, V>> copied = new ArrayList<>(boundaries.size());
    for (Boundary<K, V> b : boundaries) {
      copied.add(new Boundary<>(b.key, b.value));
    }
    return new SortedRangeMap<>(copied);
  }

  @Override
  public void putRange(K from, K to, @Nullable V value) {
    if (from.compareTo(to) >= 0) {
      // Ignore empty or inverted ranges.
    } else {
      V oldValue;
      // A bare key can be searched because Boundary.compareTo casts its argument to K. A negative
      // result encodes the insertion point as -1 - index.
      int fromIndex = Collections.binarySearch(boundaries, from);
      if (fromIndex >= 0) {
        Boundary<K, V> fromBoundary = boundaries.get(fromIndex);
        oldValue = fromBoundary.value;
        fromBoundary.value = value;
      } else {
        fromIndex = -1 - fromIndex;
        // The value that held at from before this write. It is needed when no boundary lies
        // between from and to.
        oldValue = fromIndex == 0 ? null : boundaries.get(fromIndex - 1).value;
        boundaries.add(fromIndex, new Boundary<>(from, value));
      }

      // Searched after the from insert, so the indices account for the new boundary.
      int toIndex = Collections.binarySearch(boundaries, to);
      if (toIndex < 0) {
        toIndex = -1 - toIndex;
        int lowerIndex = fromIndex + 1;
        if (toIndex == lowerIndex) { // No boundaries between from and to: continue the value that preceded from.
          boundaries.add(lowerIndex, new Boundary<>(to, oldValue));
        } else { // Continue the value of the last boundary before to.
          boundaries.add(toIndex, new Boundary<>(to, boundaries.get(toIndex - 1).value));
        }
      }
      // Here, both from and to boundaries are now guaranteed to be in the boundary list.

      if (fromIndex > 0 && Objects.equals(value, boundaries.get(fromIndex - 1).value)) {
        // The previous boundary already starts this value, so the from boundary is redundant and
        // joins the removal below.
        --fromIndex;
      }
      if (toIndex < boundaries.size() - 1 && Objects.equals(value, boundaries.get(toIndex).value)) {
        // The boundary at to repeats the value and is removed too. The last boundary is never
        // merged this way.
        ++toIndex;
      }

      // Remove outer null boundaries.
      if (value == null) {
        // A null run at either end means the same as unmapped, so its boundary is dropped.
        if (fromIndex == 0) {
          --fromIndex;
        }
        if (toIndex == boundaries.size() - 1) {
          ++toIndex;
        }
      }

      // Clear the intermediate boundaries.
      ++fromIndex;
      if (fromIndex < toIndex) {
        // Example: [1 A, 5 null] with putRange(2, 3, B) gives [1 A, 2 B, 3 A, 5 null]; putRange(2,
        // 3, A) then merges back to [1 A, 5 null].
        boundaries.subList(fromIndex, toIndex).clear();
      }
    }
  }

  @Override
  public Optional<V> get(K key) {
    int index = Collections.binarySearch(boundaries, key);
    if (index >= 0) {
      return Optional.ofNullable(boundaries.get(index).value);
    } else {
      int lowerIndex = -1 - index;
      return lowerIndex == 0 ? Optional.empty() : Optional.ofNullable(boundaries.get(lowerIndex - 1).value);
    }
  }

  @Override
  public void clear() {
    boundaries.clear();
  }

  @Override
  public int size() {
    // Counts runs with a value, not keys. Example: [1 A, 2 B, 3 A, 5 null] gives 3.
    int n = 0;
    for (Boundary<K, V> b : boundaries) {
      if (b.value != null) ++n;
    }
    return n;
  }

  @Override
  public boolean isEmpty() {
    return boundaries.isEmpty();
  }

  /** Returns raw size of internal structure for testing. */
  @VisibleForTesting
  int boundaryCount() {
    return boundaries.size();
  }

  @Override
  public Stream<RangeEntry<K, V>> entries() {
    // The stream reads the boundary list lazily, so it reflects the map at consumption time.
    return IntStream.range(0, boundaries.size() - 1)
     .mapToObj(i -> {
       Boundary<K, V> bLower = boundaries.get(i);
       V v = bLower.value;
       if (v == null) return null;
       Boundary<K, V> bUpper = boundaries.get(i + 1);
       K lower = bLower.key;
       K upper = bUpper.key;
       return new RangeEntry<>(new Span<>(lower, upper), v);
     })
     .filter(Objects::nonNull);
  }
}
