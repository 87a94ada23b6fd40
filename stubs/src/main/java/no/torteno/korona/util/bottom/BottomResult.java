// Stand-in for the processing engine's bottom result: the bottom range found on each channel of a ping.
package no.torteno.korona.util.bottom;

/**
 * Ranges[channel - 1] in metres, 0 where no bottom was found.
 */
public class BottomResult {
    private final float[] ranges;

    public BottomResult(float[] ranges) {
        this.ranges = ranges;
    }

    public float[] getRanges() {
        return ranges;
    }
}
