// Stand-in for the processing engine's bottom detection of a ping.
package no.torteno.korona.data.ping;

/**
 * Depths[channel - 1] is the detected bottom depth of that channel in metres, 0 where none was detected; for a
 * tilted beam it is the range along the beam (ranges are the same numbers).
 */
public class Bottom {
    private final float[] depths;

    public Bottom(float[] depths) {
        this.depths = depths;
    }

    /** The bottom found in a ping by a detection, by ping number. */
    public Bottom(long pingNumber, float[] ranges) {
        this(ranges);
    }

    public float[] getRanges() {
        return depths;
    }

    public float[] getDepths() {
        return depths;
    }
}
