/*
 * An ArrayList whose get and subList accept any int index, negative or past the end, and wrap it
 * into range by modulo before delegating to ArrayList.
 */
package no.torteno.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** A circular list using the modulo operator for wrapping.
 *
 * Negative indices are allowed.
 */

public class CircularList<E> extends ArrayList<E> {
	public CircularList() {
	}

	public CircularList(Collection<? extends E> c) {
		super(c);
	}

	public CircularList(int initialCapacity) {
		super(initialCapacity);
	}

	@Override
	public E get(int index) {
		return super.get(wrapIndex(index));
	}

	/**
	 * Maps an index into 0..size-1, for example size 5 and index -7: -7 % 5 is -2, plus 5 gives 3.
	 * An empty list yields 0, so get still throws there.
	 */
	private int wrapIndex(int index) {
		if (isEmpty()) {
			return 0;
		}
		index = index % size();
		if (index < 0) {
	    index += size();
    }
		return index;
	}

	@Override
	public List<E> subList(int fromIndex, int toIndex) {
		if (fromIndex == toIndex) {
			return Collections.emptyList();
		}
		fromIndex = wrapIndex(fromIndex);
		int wrappedTo = wrapIndex(toIndex);
		// A toIndex equal to size would wrap to 0, which would make subList(0, size()) empty.
		// Keeping it as size returns the whole list. For size 5, from 3 to 1, the result holds
		// elements 3, 4 and 0.
		if (toIndex == size()) {
			wrappedTo = size();
		}
		if (fromIndex > wrappedTo) {
			// Sublist wraps around the end, return new list
			List<E> sublist = new ArrayList<>();
			sublist.addAll(super.subList(fromIndex, size()));
			sublist.addAll(super.subList(0, wrappedTo));
			return sublist;
		} else {
		  return super.subList(fromIndex, wrappedTo);
		}
	}
}
