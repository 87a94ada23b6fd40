/*
 * Joins two lists into one read-only list without copying either, so each call sees their current
 * contents.
 */
package no.torteno.tools;

import java.util.AbstractList;
import java.util.List;

/**
 * A read-only view of one list followed by another.
 */
public class ConcatList<T> extends AbstractList<T> {
    private final List<? extends T> first;
    private final List<? extends T> second;

    public ConcatList(List<? extends T> first, List<? extends T> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public T get(int index) {
        // With a first list of size 3, index 4 reads second.get(1); an index past the end throws
        // from the second list.
        return index < first.size() ? first.get(index) : second.get(index - first.size());
    }

    @Override
    public int size() {
        return first.size() + second.size();
    }
}
