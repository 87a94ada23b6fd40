/*
 * An immutable value that can be created only inside its package; readers use its public fields
 * directly.
 */
package no.privenix.trawl.context.data;

/**
 * One time-stamped pair of trawl depths in metres: the upper (headrope) and the lower (footrope)
 * depth.
 */
public class TrawlPoint {
    /**
     * Epoch milliseconds.
     */
    public final long time;
    public final float upperDepth;
    public final float lowerDepth;

    TrawlPoint(long time, float upperDepth, float lowerDepth) {
        this.time = time;
        this.upperDepth = upperDepth;
        this.lowerDepth = lowerDepth;
    }
}
