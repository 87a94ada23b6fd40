/*
 * Holds a slice of sampled values with the depth of its first sample and a fixed sample spacing,
 * and maps depths to array indexes. getEnd is the depth one step past the last sample.
 */
package no.privenix.seat.korona.computation;

class Profile {
    private final float[] values;
    private final float start;
    private final float origin;
    private final float step;

    Profile(float[] values, float start, float origin, float step) {
        this.values = values;
        this.start = start;
        this.origin = origin;
        this.step = step;
    }

    final float[] getValues() {
        return values;
    }

    /**
     * Origin cancels out, so the index is (depth - start) / step truncated toward zero. With start
     * 10, step 0.5 and depth 12.3 that gives 4.
     */
    final int indexOf(float depth) {
        return toIndex(shiftToOrigin(depth));
    }

    private int toIndex(float adjustedDepth) {
        return (int) ((adjustedDepth - origin) / step);
    }

    private float shiftToOrigin(float depth) {
        return depth - start + origin;
    }

    final float getStep() {
        return step;
    }

    final float getOrigin() {
        return origin;
    }

    final float getStart() {
        return  start;
    }

    final float getEnd() {
        return start + values.length*step;
    }
}
