// Stand-in for the processing engine's per-ping values: one float for each ping of a range (a depth limit, say).
package no.torteno.korona.data.util.array;

import java.util.Arrays;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;

/**
 * A value for each ping of the range, from its first ping up to its end (excluded); none for {@link PingRange#EMPTY}.
 */
public class PositionValues {
    private final PingRange range;
    private final float[] values;

    public PositionValues(PingRange range) {
        this.range = range;
        values = new float[range.equals(PingRange.EMPTY) ? 0 : range.length()];
    }

    public PingRange getRange() {
        return range;
    }

    public boolean isEmpty() {
        return values.length == 0;
    }

    public void fill(float value) {
        Arrays.fill(values, value);
    }

    /** The values, first ping first; changing the array changes them. */
    public float[] values() {
        return values;
    }

    /** The place of a ping's value in {@link #values}. */
    public int indexOf(PingIndex ping) {
        return ping.getPingNumber() - range.lower.getPingNumber();
    }

    /** The value at a ping, the nearest end's outside the range; NaN when there are none. */
    public float valueAt(PingIndex ping) {
        if (values.length == 0) {
            return Float.NaN;
        }
        return values[Math.clamp(indexOf(ping), 0, values.length - 1)];
    }

    public float getValue(PingIndex ping) {
        return valueAt(ping);
    }

    /** Sets the value at a ping of the range; one outside it is ignored. */
    public void setValue(PingIndex ping, float value) {
        int index = indexOf(ping);
        if (index >= 0 && index < values.length) {
            values[index] = value;
        }
    }
}
