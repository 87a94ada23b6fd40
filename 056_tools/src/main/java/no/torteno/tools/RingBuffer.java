package no.torteno.tools;

import java.util.AbstractList;
import java.util.Arrays;

/** Collects elements in a circular buffer and allows retrieval by an integer index.
 */

public class RingBuffer<E> extends AbstractList<E> {
  /**
   * Element i is stored at buffer[(head + i) % length]. Slots beyond count are null or stale.
   */
  private final Object[] buffer;
  private int count;
  private int head;

  /**
   * A capacity of 0 makes add and get throw ArithmeticException from the modulo.
   */
  public RingBuffer(int capacity) {
    this.buffer = new Object[capacity];
  }

  /** Return the element at the given index {@code (0 <= index < size())} */
  @SuppressWarnings("unchecked")
  @Override
  public E get(int index) {
    if (index < 0 || index >= size()) {
      throw new IndexOutOfBoundsException();
    }
    return (E) buffer[(head + index) % buffer.length];
  }

  /** Return the size of the collection */
  @Override
  public int size() {
    return count;
  }

  /** Add an element at the end, overwriting the first element when the buffer is full. */
  @Override
  public boolean add(E newElement) {
    // When the buffer is full, this slot is head, so the oldest element is overwritten and head
    // then moves past it.
    buffer[(head + count) % buffer.length] = newElement;
    if (count == buffer.length) {
      // Shift head by one element
      head = (head == buffer.length - 1) ? 0 : head + 1;
    } else {
      // Increment the count until buffer is full
      count++;
    }
    return true;
  }

  /** Add an element like {@link #add} but set as the first element */
  public void addFirst(E newElement) {
    // On a full buffer the new head is the slot of the last element, so the last element is
    // dropped.
    head = (head == 0) ? buffer.length - 1 : head - 1;
    buffer[head] = newElement;
    if (count < buffer.length) {
      count++;
    }
  }

  /** Removes all elements.
   */
	@Override
	public void clear() {
		Arrays.fill(buffer, null);
		count = 0;
    head = 0;
	}

  /** Package visible: position of the first element in the buffer. */
  int getHead() {
    return head;
  }
}
