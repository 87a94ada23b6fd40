/*
 * Describes a sampled spectrum by its values, the range of its first value and the spacing between
 * values.
 */
package no.privenix.seat.channelstats;

class Spectrum {


    private final float values[];
    private final float start;
    private final float origin;
    private final float step;

    Spectrum(float values[], float start, float origin, float step) {
        this.values = values;
        this.start = start;
        this.origin = origin;
        this.step = step;
    }

    final float[] getValues() {
        return values;
    }

    /**
     * The origin is added in shift and removed again in toIndex, so the index is (position -
     * start) / step, truncated; start 10, step 0.5 and position 11 give index 2.
     */
    final int indexOf(float position) {
        return toIndex(shift(position));
    }

    private int toIndex(float position) {
        return (int)((position - origin) / step);
    }

    private float shift(float value) {
        return value - start + origin; 
    }

    final float getStep() {
        return step;
    }

    final float getOrigin() {
        return origin;
    }

    final float getStart() {
        return start;
    }
    
    final float getEnd() {
        return start + step * values.length;
    }
}
