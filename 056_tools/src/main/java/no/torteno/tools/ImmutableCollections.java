package no.torteno.tools;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedMap;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** Utility for creating new immutable collections based on existing collections.
 *
 * Complements Guava's immutable collections.
 */

public class ImmutableCollections {
  private ImmutableCollections() {}

  /** Append an element to a collection.
   *
   * @param list Collection to add the element to.
   * @param element Element to add.
   */
  public static <E> ImmutableList<E> append(List<E> list, E element) {
    // Always builds a new list. Guava's builder throws NullPointerException for null elements.
    return new ImmutableList.Builder<E>()
        .addAll(list)
        .add(element)
        .build();
  }

  /** Add an element to a given position in an immutable list.
   *
   * @param list       List to insert the element into.
   * @param index      Index on which the element should be added. Elements on and after this index are shifted upward.
   * @param element    Element to add.
   */
  public static <E> ImmutableList<E> insertAt(List<E> list, int index, E element) {
    // index == size() is allowed and appends at the end.
    if (index < 0 || index > list.size()) {
      throw new IndexOutOfBoundsException(index + ", size = " + list.size());
    }
    ImmutableList.Builder<E> builder = new ImmutableList.Builder<>();
    for (int i = 0; i < index; i++) {
      builder.add(list.get(i));
    }
    builder.add(element);
    for (int i = index; i < list.size(); i++) {
      builder.add(list.get(i));
    }
    return builder.build();
  }

  /** Remove an element with a given index from an immutable list.
   *
   * @param list       List to remove the element from.
   * @param index      Index of the element to remove. Elements after this index are shifted downward.
   */
  public static <E> ImmutableList<E> removeAt(List<E> list, int index) {
    // Throws IndexOutOfBoundsException unless 0 <= index < size().
    Objects.checkIndex(index, list.size());
    ImmutableList.Builder<E> builder = new ImmutableList.Builder<>();
    for (int i = 0; i < index; i++) {
      builder.add(list.get(i));
    }
    for (int i = index + 1; i < list.size(); i++) {
      builder.add(list.get(i));
    }
    return builder.build();
  }

  /** Create a new immutable list consisting of all elements in {@code list} that are not in {@code remove}. */
  public static <E> ImmutableList<E> withoutAll(List<E> list, Set<E> remove) {
    // Keeps the order and any duplicates of elements not in remove.
    return list.stream().filter(e -> !remove.contains(e)).collect(ImmutableList.toImmutableList());
  }

  /** Create a new immutable list consisting of all elements in {@code list}, with element {@code newValue} at given {@code index}. */
  public static <E> ImmutableList<E> replaceAt(List<E> list, int index, E newValue) {
    Objects.checkIndex(index, list.size());
    ImmutableList.Builder<E> builder = new ImmutableList.Builder<>();
    for (int i = 0; i < list.size(); i++) {
      E value = i == index ? newValue : list.get(i);
      builder.add(value);
    }
    return builder.build();
  }

  /** Either replace the value for key or add a new entry to the map */
  public static <K, V> ImmutableMap<K, V> withEntry(ImmutableMap<K, V> map, K key, V value) {
    // Returns the same map when key already maps to an equal value. A null value throws
    // NullPointerException.
    if (value.equals(map.get(key))) {
      return map;
    }
    ImmutableMap.Builder<K, V> result = new ImmutableMap.Builder<>();
    map.forEach((k, v) -> {
      // The old entry must be skipped because build() throws IllegalArgumentException on duplicate
      // keys. A replaced key moves to the end of iteration order.
      if (!k.equals(key)) {
        result.put(k, v);
      }
    });
    result.put(key, value);
    return result.build();
  }

  /** Create a new map by inserting all key-value pairs in an existing collection.
   *
   * Entries in {@code addMap} will override existing entries.
   *
   * @param map Collection to add key-value pairs to.
   * @param addMap Key-value pairs that will override and/or add to {@code map}.
   */
  public static <K, V> ImmutableMap<K, V> mergeMaps(ImmutableMap<K, V> map, Map<K, V> addMap) {
    ImmutableMap.Builder<K, V> builder = new ImmutableMap.Builder<>();
    // Entries of map that are not overridden come first, followed by all of addMap in its own
    // order.
    copyMissingEntries(builder, map, addMap);
    return builder.build();
  }

  /** Copy all entries from {@code map} that does not have the same key as entry in {@code addMap},
   * then copy all entries from {@code addMap}.
   */
  private static <K, V> void copyMissingEntries(ImmutableMap.Builder<K, V> builder, ImmutableMap<K, V> map, Map<K, V> addMap) {
    map.forEach((k, v) -> {
      // Overridden keys are skipped because the builder rejects duplicate keys.
      if (!addMap.containsKey(k)) {
        builder.put(k, v);
      }
    });
    builder.putAll(addMap);
  }

  /** Remove a key from a map. */
  public static <K, V> ImmutableMap<K, V> removeKey(ImmutableMap<K, V> map, K key) {
    // Returns the same instance when key is absent.
    if (!map.containsKey(key)) {
      return map;
    }
    ImmutableMap.Builder<K, V> builder = new ImmutableMap.Builder<>();
    map.forEach((k, v) -> {
      if (!k.equals(key)) {
        builder.put(k, v);
      }
    });
    return builder.build();
  }

  /** Create a new map by inserting all key-value pairs in an existing collection.
   *
   * Entries in {@code addMap} will override existing entries.
   *
   * @param map Collection to add key-value pairs to.
   * @param addMap Key-value pairs that will override and/or add to {@code map}.
   */
  public static <K, V> ImmutableSortedMap<K, V> mergeSorted(ImmutableSortedMap<K, V> map, Map<K, V> addMap) {
    // Reuses map's comparator, so the result is ordered by key regardless of insertion order.
    ImmutableSortedMap.Builder<K, V> builder = new ImmutableSortedMap.Builder<>(map.comparator());
    copyMissingEntries(builder, map, addMap);
    return builder.build();
  }

  /** Create a new ImmutableSet including elements from \a set and \a element. */
  public static <E> ImmutableSet<E> withElement(ImmutableSet<E> set, E element) {
    if (set.contains(element)) {
      return set;
    }
    return new ImmutableSet.Builder<E>()
      .addAll(set)
      .add(element)
      .build();
  }

  /** Create a new ImmutableSet including all elements from \a set and \a setToAdd. */
  public static <E> ImmutableSet<E> withElements(ImmutableSet<E> set, Collection<E> setToAdd) {
    // Returns the same instance when nothing is new. New elements follow the existing ones in
    // iteration order.
    if (set.containsAll(setToAdd)) {
      return set;
    }
    return new ImmutableSet.Builder<E>()
      .addAll(set)
      .addAll(setToAdd)
      .build();
  }

  /** Create a new ImmutableSet including all elements from \a set except \a element. */
  public static <E> ImmutableSet<E> withoutElement(ImmutableSet<E> set, E element) {
    if (!set.contains(element)) {
      return set;
    }
    return set.stream()
      .filter(e -> !element.equals(e))
      .collect(ImmutableSet.toImmutableSet());
  }
}
