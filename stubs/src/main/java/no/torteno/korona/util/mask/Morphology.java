// Stand-in for the processing engine's mask morphology: erosion and dilation of the accepted samples along a channel.
package no.torteno.korona.util.mask;

import no.torteno.korona.util.state.CellStates;

/**
 * Both return new states in which only the result's samples are accepted (the others unknown).
 */
public final class Morphology {
    private Morphology() {
    }

    /** Accepted where every sample within the width on both sides (inside the channel) is accepted. */
    public static CellStates erode(CellStates states, int width) {
        return apply(states, width, true);
    }

    /** Accepted where any sample within the width on both sides is accepted. */
    public static CellStates dilate(CellStates states, int width) {
        return apply(states, width, false);
    }

    private static CellStates apply(CellStates states, int width, boolean all) {
        CellStates result = new CellStates(states.size());
        for (int i = 0; i < states.size(); i++) {
            boolean accepted = all;
            for (int j = Math.max(0, i - width); j <= Math.min(states.size() - 1, i + width); j++) {
                if (states.isAccepted(j) != all) {
                    accepted = !all;
                    break;
                }
            }
            if (accepted) {
                result.markAccepted(i);
            }
        }
        return result;
    }
}
