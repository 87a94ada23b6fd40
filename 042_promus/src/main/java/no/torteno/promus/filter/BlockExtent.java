/*
 * Holds a connected block's member entries and the bounding box of the rows and beam columns it
 * covers. The constructor starts from a single cell, each extend call widens one axis to include a
 * new index, and the span methods give inclusive sizes that callers compare with minimum block
 * dimensions.
 */
package no.torteno.promus.filter;

import java.util.ArrayList;
import java.util.List;

class BlockExtent {

    private List<BlockEntry> members = new ArrayList<BlockEntry>();

    /**
     * Lowest row in the block
     */
    private int beamMin;
    /**
     * Highest row in the block
     */
    private int beamMax;

    /**
     * Lowest beam column in the block
     */
    private int sampleMin;
    /**
     * Highest beam column in the block
     */
    private int sampleMax;

    BlockExtent(int beamMin, int sampleMin) {
        this.beamMin = beamMin;
        this.beamMax = beamMin;

        this.sampleMin = sampleMin;
        this.sampleMax = sampleMin;
    }

    public List<BlockEntry> getMembers() {
        return members;
    }

    public void setMembers(List<BlockEntry> members) {
        this.members = members;
    }

    public void extendSampleRange(int k) {
        this.sampleMin = Math.min(sampleMin, k);
        this.sampleMax = Math.max(sampleMax, k);
    }

    public void extendBeamRange(int k) {
        this.beamMin = Math.min(beamMin, k);
        this.beamMax = Math.max(beamMax, k);
    }

    public int sampleSpan() {
        // Inclusive count: columns 2 through 6 give 6 - 2 + 1 = 5.
        return sampleMax - sampleMin + 1;
    }

    public int beamSpan() {
        return beamMax - beamMin + 1;
    }
}
