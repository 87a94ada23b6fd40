// Stand-in for the processing engine's phase mask: a search's marks over the samples of one sample mask.
package no.torteno.korona.util.mask;

import java.util.BitSet;

/**
 * A sample is unvisited until the search marks it; an accepted sample is set in the sample mask, a rejected one is
 * cleared there.
 */
public class PhaseMask {
    private final SampleMask mask;
    private final int count;
    private final BitSet visited = new BitSet();

    PhaseMask(SampleMask mask, int count) {
        this.mask = mask;
        this.count = count;
    }

    /** The number of samples. */
    public int size() {
        return count;
    }

    public boolean isUnvisited(int sample) {
        return !visited.get(sample);
    }

    public void markVisited(int sample) {
        visited.set(sample);
    }

    public void accept(int sample) {
        mask.maskRange(sample, sample + 1);
    }

    public void reject(int sample) {
        mask.unmask(sample);
    }

    /** Forgets the marks; the accepted samples stay set in the mask. */
    public void clear() {
        visited.clear();
    }
}
