// Stand-in for the processing engine's gain curve: the gain each sample of a line was recorded with.
package no.torteno.korona.data.util;

/**
 * A sample's value is its stored value times the gain at its index; past the given gains the gain is 1.
 */
public class GainCurve {
    private final float[] gains;

    public GainCurve(float[] gains) {
        this.gains = gains;
    }

    public float valueAt(int index) {
        return index >= 0 && index < gains.length ? gains[index] : 1;
    }
}
