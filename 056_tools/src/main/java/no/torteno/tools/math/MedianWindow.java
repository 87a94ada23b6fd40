package no.torteno.tools.math;

import java.util.Arrays;

import no.torteno.tools.MathUtils;

/**
 * Compute a sliding window median over a range of consecutive data points.
 * <p>
 * The median is a robust measure of the central tendency of a data set, and
 * here it is computed in a sliding window fashion. The implementation incurs a
 * cost proportional to the window's length, rather than the length of the
 * array.
 */
public class MedianWindow {

    /**
     * Only buffer[0, size) holds live values, kept in ascending order; slots past size are stale.
     * The window can hold at most buffer.length values.
     */
    private int     size;
    private final float[] buffer;

    public MedianWindow(int windowSize) {
        if (windowSize < 1)
            throw new IllegalArgumentException(Integer.toString(windowSize));
        buffer = new float[windowSize];
    }

    /**
     * Get the median value corresponding to the current window. If the median
     * is an average of two values, we opt to take the smaller one.
     * 
     * @return the median
     */
    public float median() {
        // Integer division picks the lower middle: size 4 reads index 1 and size 5 reads index 2.
        return buffer[(size - 1) / 2];
    }

    /**
     * Clear the window (remove all elements).
     */
    public void clear() {
        size = 0;
    }

    /**
     * Add a point to the window.
     * 
     * @param data
     */
    public void add(float data) {
        // A negative result encodes the insertion point as -(point) - 1. With duplicates any equal
        // slot will do, since equal values are interchangeable. Adding to a full window makes the
        // copy below run past the array.
        int i = Arrays.binarySearch(buffer, 0, size, data);
        if (i < 0)
            i = -(i + 1);
        System.arraycopy(buffer, i, buffer, i + 1, size - i);
        buffer[i] = data;
        size++;
    }

    /**
     * Remove an element from the window. This method will fail if no point with
     * the given data exists in the window.
     * 
     * @param data
     */
    public void remove(float data) {
        // Any matching index works for duplicates; removing one copy of an equal value leaves the
        // same sorted contents.
        int i = Arrays.binarySearch(buffer, 0, size, data);
        if (i < 0)
            throw new IllegalArgumentException(Float.toString(data));
        int len = (size - i - 1);
        if (len > 0)
            System.arraycopy(buffer, i + 1, buffer, i, len);
        size--;
    }

    /**
     * Remove an element from the window and replace it with a new data point.
     * This method will fail if no point with the given old data exists in the
     * window.
     * 
     * @param oldData
     * @param newData
     */
    public void replace(float oldData, float newData) {
        // Find index of old element
        int io = Arrays.binarySearch(buffer, 0, size, oldData);
        if (io < 0)
            throw new IllegalArgumentException(Float.toString(oldData));
        // Find (tentative) insertion index
        int in = Arrays.binarySearch(buffer, 0, size, newData);
        // An exact match already points at a slot that keeps order once the old value moves out.
        // Only a computed insertion point needs the shift correction.
        if (in < 0) {
            in = -(in + 1);
            // If this falls after the removal index, we will see a shift
            if (in > io)
                in--;
        }
        // Shift the buffer elements between the indices
        if (in > io)
            System.arraycopy(buffer, io + 1, buffer, io, in - io);
        else if (in < io)
            System.arraycopy(buffer, in, buffer, in + 1, io - in);
        // If in == io, the replacement is done in-place, no shift required
        buffer[in] = newData;
    }

    /**
     * Compute a sequence of moving medians from the given input data.
     * <p>
     * The input and output arrays should have the same length.
     * 
     * @param data input data to filter
     * @param medians output array for median sequence
     */
    public void computeMedians(float[] data, float[] medians) {
        computeMediansRange(data, medians, 0, data.length);
    }

    /**
     * Compute a sequence of moving medians from a given range of input data.
     * The output should be large enough to contain results from index
     * <code>start</code> to index <code>end-1</code>.
     * 
     * @param data input data to filter
     * @param medians output array for median sequence
     * @param start start index of input data
     * @param end end index (exclusive) of input data
     */
    public void computeMediansRange(float[] data, float[] medians,
            int start, int end) {

        // The window is split around each output index. For size 5, wl = 2 and wr = 3, so
        // medians[i] covers data[i-2 .. i+2]. For size 4 it covers data[i-1 .. i+2].
        int wl = buffer.length / 2;
        int wr = buffer.length - wl;

        // Any earlier window contents are discarded. The buffer is primed with the first wl
        // points, or fewer if the range is shorter.
        size = Math.min(end - start, wl);
        System.arraycopy(data, start, buffer, 0, size);
        Arrays.sort(buffer, 0, size);

        int a0 = Math.min(end, start + wr);
        // Growing phase: each step adds data[i + wl] until the window is full or the input runs
        // out. Between a1 and a0 nothing is left to add, so the median stays fixed.
        int a1 = MathUtils.clamp(end - wl, start, a0);
        for (int i = start; i < a1; i++) {
            add(data[i + wl]);
            medians[i] = median();
        }
        Arrays.fill(medians, a1, a0, median());

        // Full-window phase: one value leaves and one enters at each step, so the window size
        // stays constant.
        int b1 = Math.max(a0, end - wl);
        for (int i = a0; i < b1; i++) {
            replace(data[i - wr], data[i + wl]);
            medians[i] = median();
        }

        // For a range shorter than the window, indices up to start + wr still see the whole range.
        // Their median does not change.
        int c0 = MathUtils.clamp(start + wr, b1, end);
        Arrays.fill(medians, b1, c0, median());

        // Shrinking phase: no data remains to the right, so only the oldest value is dropped.
        for (int i = c0; i < end; i++) {
            remove(data[i - wr]);
            medians[i] = median();
        }
    }

}
