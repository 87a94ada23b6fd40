package no.torteno.tools.range;

import java.util.stream.Stream;

/**
 * A set of disjoint intervals, that supports adding, removing, and querying
 * for an underlying range. The set is not thread safe.
 * <p>
 * This implementation reuses the internal structure of {@link SortedRangeMap}.
 *
 * @param <K> The key type.
 */
public class SortedRangeSet<K extends Comparable<? super K>> implements RangeSet<K> {
  /**
   * Present ranges map to TRUE. Removal writes null, which putRange drops, so only runs of TRUE
   * remain.
   */
  private final SortedRangeMap<K, Boolean> map;

  private SortedRangeSet(SortedRangeMap<K, Boolean> map) {
    this.map = map;
  }

  public SortedRangeSet() {
    this(new SortedRangeMap<>());
  }

  public SortedRangeSet<K> copy() {
    return new SortedRangeSet<>(map.copy());
  }

  @Override
  public boolean contains(K point) {
    return map.containsKey(point);
  }

  @Override
  public boolean encloses(Range2<K> range) {
    return map.encloses(range);
  }

  @Override
  public boolean overlaps(Range2<K> range) {
    return map.overlaps(range);
  }

  @Override
  public void addBounds(K from, K to) {
    // Overlapping or adjacent additions merge, because putRange joins equal neighbouring values.
    // Example: [1, 3) then [3, 5) gives [1, 5).
    map.putRange(from, to, true);
  }

  @Override
  public void removeBounds(K from, K to) {
    // Empty or inverted bounds are ignored, as in putRange.
    map.putRange(from, to, null);
  }

  @Override
  public void clear() {
    map.clear();
  }

  @Override
  public Stream<Range2<K>> ranges() {
    return map.entries().map(re -> re.range);
  }
}
