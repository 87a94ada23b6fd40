/*
 * Binary search over a list sorted ascending by a double key, computed for each probed item.
 */
package no.torteno.tools;

import java.util.List;
import java.util.function.ToDoubleFunction;

/**
 * Binary search in a list sorted by a key.
 */
public final class BinarySearch {

    private BinarySearch() {
    }

    /**
     * The index of an item whose key equals the value; else -(insertion point) - 1, the insertion point being the
     * index of the first item with a greater key (the size when none has one), as Collections.binarySearch gives.
     */
    public static <T> int search(List<T> sorted, double value, ToDoubleFunction<? super T> key) {
        int low = 0;
        int high = sorted.size() - 1;
        while (low <= high) {
            // The unsigned shift halves the sum correctly even when low + high overflows int.
            int mid = (low + high) >>> 1;
            double midKey = key.applyAsDouble(sorted.get(mid));
            if (midKey < value) {
                low = mid + 1;
            } else if (midKey > value) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        // With keys 1, 3, 5 and value 4, low ends at 2 and the result is -3, whose insertion point
        // 2 is where 4 belongs. An empty list gives -1. With equal keys, any one of their indices
        // may be returned.
        return -(low + 1);
    }
}
