/*
 * Keeps a SortedRangeSet readable by many threads while one writer changes it, by holding it in
 * either current or pending under a read-write lock. Readers use current, promoting pending into
 * it first if a write has happened since the last read. Writers copy current into pending on their
 * first write and then keep changing that copy until a read promotes it, so a set seen by readers
 * is never modified in place.
 */
package no.torteno.tools.range;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

/**
 * A thread-safe version of {@link SortedRangeSet} supporting multiple readers and a single writer.
 */
public class ConcurrentRangeSet<K extends Comparable<? super K>> implements RangeSet<K> {
  private final ReadWriteLock lock = new ReentrantReadWriteLock();
  @Nullable private volatile SortedRangeSet<K> current = new SortedRangeSet<>();
  /**
   * Non-null only between a write and the next read; current is null during that time.
   */
  @Nullable private volatile SortedRangeSet<K> pending;

  public ConcurrentRangeSet() {
   }

  /**
   * Readers share the lock, so two may promote together; setting current before clearing pending
   * means the second always sees one of them non-null.
   */
  private SortedRangeSet<K> readableSet() {
    SortedRangeSet<K> r = current;
    if (r == null) {
      r = pending;
      if (r != null) { // Promote the written copy to be the readable set.
        current = r;
        pending = null;
      } else {  // Another reader promoted the written copy in the meantime.
        r = current;
        assert r != null;
      }
    }
    return r;
  }

  private SortedRangeSet<K> writableSet() {
    SortedRangeSet<K> w = pending;
    if (w == null) {
      w = current;
      assert w != null;
      // Copying costs one pass over the set for the first write after any read; later writes
      // before the next read reuse this copy.
      w = w.copy();
      pending = w;
      current = null;
    }
    return w;
  }

  @Override
  public boolean contains(K point) {
    Lock readLock = lock.readLock();
    readLock.lock();
    try {
      return readableSet().contains(point);
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public boolean encloses(Range2<K> range) {
    Lock readLock = lock.readLock();
    readLock.lock();
    try {
      return readableSet().encloses(range);
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public boolean overlaps(Range2<K> range) {
    Lock readLock = lock.readLock();
    readLock.lock();
    try {
      return readableSet().overlaps(range);
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public Stream<Range2<K>> ranges() {
    Lock readLock = lock.readLock();
    readLock.lock();
    try {
      // The returned stream may be read after unlocking; writes made meanwhile go to a copy and
      // don't affect it.
      return readableSet().ranges();
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public void addBounds(K lower, K upper) {
    Lock writeLock = lock.writeLock();
    writeLock.lock();
    try {
      writableSet().addBounds(lower, upper);
    } finally {
      writeLock.unlock();
    }
  }

  @Override
  public void removeBounds(K lower, K upper) {
    Lock writeLock = lock.writeLock();
    writeLock.lock();
    try {
      writableSet().removeBounds(lower, upper);
    } finally {
      writeLock.unlock();
    }
  }

  @Override
  public void clear() {
    Lock writeLock = lock.writeLock();
    writeLock.lock();
    try {
      writableSet().clear();
    } finally {
      writeLock.unlock();
    }
  }

}
