package no.torteno.tools.math;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Provides a utility for finding the index-th smallest member from a collection
 * of values.
 *
 */
public class QuickSelect {
    private QuickSelect() {
    }

    /**
     * Return the index-th smallest member, modifying the input array in the
     * process.
     * @param data collection of values.
     * @param index position of data in sorted data.
     * @return the index-th smallest number
     */
    public static int select(int[] data, int index) {
        // Reorders data; requires 0 ≤ index < data.length.
        return selectRange(data, index, 0, data.length);
    }

    /**
     * Return the index-th smallest member, modifying the input data in the
     * process.
     * @param data collection of values.
     * @param index position of data in sorted data.
     * @param from first element included in values
     * @param to last element included in values, exclusive
     * @return the index-th smallest number
     */
    public static int selectRange(int[] data, int index, int from, int to) {
        // Requires from ≤ index < to. Afterwards values in [from, index) are no larger and those
        // in (index, to) no smaller than data[index]. Ranges of one or no elements skip the loop.
        int left = from;
        int right = to - 1;

        while (right > left) {
            // Two elements are ordered directly, because the median-of-three setup below needs at
            // least three to place its sentinels.
            if (right == left + 1) {
                if (data[left] > data[right]) {
                    ArrayMath.swap(data, left, right);
                }
                return data[index];
            }

            // Use median of the left, right and middle as pivot
            int mid = (left + right) >>> 1;
            // mid uses >>> 1 so left + right cannot go negative. These three swaps leave data[mid]
            // ≤ data[left] ≤ data[right], so the pivot at left is the median of the three.
            if (data[mid] > data[right]) ArrayMath.swap(data, mid, right);
            if (data[left] > data[right]) ArrayMath.swap(data, left, right);
            if (data[mid] > data[left]) ArrayMath.swap(data, mid, left);

            // Move the smallest of the three to left + 1, the pivot stays at left
            ArrayMath.swap(data, mid, left + 1);
            // The smallest value at left + 1 and the largest at right act as sentinels: both scans
            // stop on them, so neither runs outside the range without a bounds check.
            int j = left + 1;
            int k = right;

            // Both scans also stop on values equal to the pivot, so runs of equal values are split
            // between the sides instead of piling up on one.
            while (true) {
                // Scan up to find element not smaller than data[left]
                do j++; while (data[left] > data[j]);
                // Scan down to find element not larger than data[left]
                do k--; while (data[k] > data[left]);
                // Split if crossing between j and k
                if (k < j) break;
                // Switch values around crossing indices
                ArrayMath.swap(data, j, k);
            }

            // Put the pivot onto the k split position
            ArrayMath.swap(data, left, k);

            // Keep only the side that holds the index
            if (k <= index) left = j;
            // When k equals index both branches run, right drops below left, and the loop ends
            // with the pivot at index.
            if (k >= index) right = k - 1;
        }

        // Reached when the range shrinks to one element or the pivot lands on index.
        return data[index];
    }

    public static double select(double[] data, int index) {
        return selectRange(data, index, 0, data.length);
    }

    /**
     * Same steps as the int version. NaN compares false in every test here, so it is not ordered
     * against other values.
     */
    public static double selectRange(double[] data, int index, int from, int to) {
        int left = from;
        int right = to - 1;

        while (right > left) {
            if (right == left + 1) {
                if (data[left] > data[right]) {
                    ArrayMath.swap(data, left, right);
                }
                return data[index];
            }

            // Use median of the left, right and middle as pivot
            int mid = (left + right) >>> 1;
            if (data[mid] > data[right]) ArrayMath.swap(data, mid, right);
            if (data[left] > data[right]) ArrayMath.swap(data, left, right);
            if (data[mid] > data[left]) ArrayMath.swap(data, mid, left);

            // Move the smallest of the three to left + 1, the pivot stays at left
            ArrayMath.swap(data, mid, left + 1);
            int j = left + 1;
            int k = right;

            while (true) {
                // Scan up to find element not smaller than data[left]
                do j++; while (data[left] > data[j]);
                // Scan down to find element not larger than data[left]
                do k--; while (data[k] > data[left]);
                // Split if crossing between j and k
                if (k < j) break;
                // Switch values around crossing indices
                ArrayMath.swap(data, j, k);
            }

            // Put the pivot onto the k split position
            ArrayMath.swap(data, left, k);

            // Keep only the side that holds the index
            if (k <= index) left = j;
            if (k >= index) right = k - 1;
        }

        return data[index];
    }

    public static float select(float[] data, int index) {
        return selectRange(data, index, 0, data.length);
    }

    /**
     * Same steps and NaN behaviour as the double version.
     */
    public static float selectRange(float[] data, int index, int from, int to) {
        int left = from;
        int right = to - 1;

        while (right > left) {
            if (right == left + 1) {
                if (data[left] > data[right]) {
                    ArrayMath.swap(data, left, right);
                }
                return data[index];
            }

            // Use median of the left, right and middle as pivot
            int mid = (left + right) >>> 1;
            if (data[mid] > data[right]) ArrayMath.swap(data, mid, right);
            if (data[left] > data[right]) ArrayMath.swap(data, left, right);
            if (data[mid] > data[left]) ArrayMath.swap(data, mid, left);

            // Move the smallest of the three to left + 1, the pivot stays at left
            ArrayMath.swap(data, mid, left + 1);
            int j = left + 1;
            int k = right;

            while (true) {
                // Scan up to find element not smaller than data[left]
                do j++; while (data[left] > data[j]);
                // Scan down to find element not larger than data[left]
                do k--; while (data[k] > data[left]);
                // Split if crossing between j and k
                if (k < j) break;
                // Switch values around crossing indices
                ArrayMath.swap(data, j, k);
            }

            // Put the pivot onto the k split position
            ArrayMath.swap(data, left, k);

            // Keep only the side that holds the index
            if (k <= index) left = j;
            if (k >= index) right = k - 1;
        }

        return data[index];
    }

    /**
     * Uses Collections.swap, so the list must support set; on a list without fast indexed access
     * every get walks the list.
     */
    public static <T> T select(List<T> data, Comparator<? super T> comparator, int index) {
        return selectRange(data, comparator, index, 0, data.size());
    }

    /**
     * Comparator order replaces <; ties with the pivot are split as in the int version.
     */
    public static <T> T selectRange(List<T> data, Comparator<? super T> comparator, int index, int from, int to) {
        int left = from;
        int right = to - 1;

        while (right > left) {
            if (right == left + 1) {
                if (comparator.compare(data.get(left), data.get(right)) > 0) {
                    Collections.swap(data, left, right);
                }
                return data.get(index);
            }

            // Use median of the left, right and middle as pivot
            int mid = (left + right) >>> 1;
            if (comparator.compare(data.get(mid), data.get(right)) > 0) Collections.swap(data, mid, right);
            if (comparator.compare(data.get(left), data.get(right)) > 0) Collections.swap(data, left, right);
            if (comparator.compare(data.get(mid), data.get(left)) > 0) Collections.swap(data, mid, left);

            // Move the smallest of the three to left + 1, the pivot stays at left
            Collections.swap(data, mid, left + 1);
            int j = left + 1;
            int k = right;

            while (true) {
                // Scan up to find element not smaller than data[left]
                do j++; while (comparator.compare(data.get(left), data.get(j)) > 0);
                // Scan down to find element not larger than data[left]
                do k--; while (comparator.compare(data.get(k), data.get(left)) > 0);
                // Split if crossing between j and k
                if (k < j) break;
                // Switch values around crossing indices
                Collections.swap(data, j, k);
            }

            // Put the pivot onto the k split position
            Collections.swap(data, left, k);

            // Keep only the side that holds the index
            if (k <= index) left = j;
            if (k >= index) right = k - 1;
        }

        return data.get(index);
    }
}
