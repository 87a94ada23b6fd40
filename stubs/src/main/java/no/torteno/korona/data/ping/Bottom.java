// Stand-in for the processing engine's bottom detection of a ping.
package no.torteno.korona.data.ping;

/**
 * Depths[channel - 1] is the detected bottom depth of that channel in metres, 0 where none was detected.
 */
public class Bottom {
    private final float[] depths;

    public Bottom(float[] depths) {
        this.depths = depths;
    }

    public float[] getDepths() {
        return depths;
    }
}
