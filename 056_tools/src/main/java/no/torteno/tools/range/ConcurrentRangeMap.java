/*
 * Wraps a SortedRangeMap behind a read-write lock using two volatile slots: current is the map
 * readers use, and pending is a private copy that writes go to. The first write after a read
 * copies current into pending and nulls current, and the next read promotes pending back.
 * Consecutive writes reuse one copy, and a map once handed to readers is never mutated afterwards.
 */
package no.torteno.tools.range;

import java.util.Optional;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

/**
 * A thread-safe version of {@link SortedRangeMap} supporting multiple readers and a single
 * writer. Writes go to a copy of the map, which replaces the readable map on the next read.
 */
public class ConcurrentRangeMap<K extends Comparable<? super K>, V> implements RangeMap<K, V> {
  private final ReadWriteLock lock = new ReentrantReadWriteLock();
  /**
   * Once each locked call returns, exactly one of current and pending is non-null; current starts
   * as an empty map.
   */
  @Nullable private volatile SortedRangeMap<K, V> current = new SortedRangeMap<>();
  @Nullable private volatile SortedRangeMap<K, V> pending;

  public ConcurrentRangeMap() {}

  /**
   * Several readers may run this at once under the shared lock, so current is assigned before
   * pending is cleared, and a racing reader that saw current as null still finds a map.
   */
  private SortedRangeMap<K, V> readableMap() {
    SortedRangeMap<K, V> r = current;
    if (r == null) {
      r = pending;
      if (r != null) { // Promote the written copy to be the readable map.
        current = r;
        pending = null;
      } else { // Another reader promoted the written copy in the meantime.
        r = current;
        assert r != null;
      }
    }
    return r;
  }

  /**
   * The write lock excludes readers, so the copy and slot swap are never seen halfway.
   */
  private SortedRangeMap<K, V> writableMap() {
    SortedRangeMap<K, V> w = pending;
    if (w == null) {
      w = current;
      assert w != null;
      w = w.copy();
      pending = w;
      current = null;
    }
    return w;
  }

  @Override
  public Optional<V> get(K key) {
    Lock readLock = lock.readLock();
    readLock.lock();
    try {
      return readableMap().get(key);
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public int size() {
    Lock readLock = lock.readLock();
    readLock.lock();
    try {
      return readableMap().size();
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public boolean isEmpty() {
    Lock readLock = lock.readLock();
    readLock.lock();
    try {
      return readableMap().isEmpty();
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public Stream<RangeEntry<K, V>> entries() {
    Lock readLock = lock.readLock();
    readLock.lock();
    try {
      // The stream may be consumed after the lock is released; its map stays unchanged because
      // later writes go to a fresh copy.
      return readableMap().entries();
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public void putRange(K lower, K upper, @Nullable V value) {
    Lock writeLock = lock.writeLock();
    writeLock.lock();
    try {
      writableMap().putRange(lower, upper, value);
    } finally {
      writeLock.unlock();
    }
  }

  @Override
  public void clear() {
    Lock writeLock = lock.writeLock();
    writeLock.lock();
    try {
      writableMap().clear();
    } finally {
      writeLock.unlock();
    }
  }

}
