// Stand-in for the processing engine's cell states: where a region grower has been along one beam's samples.
package no.torteno.korona.util.state;

import java.util.Arrays;

/**
 * Each sample is unknown until it is queued, and then accepted or rejected. {@link #reset} forgets all but the
 * accepted samples.
 */
public class CellStates {
    private static final byte UNKNOWN = 0;
    private static final byte QUEUED = 1;
    private static final byte ACCEPTED = 2;
    private static final byte REJECTED = 3;
    private final byte[] states;

    public CellStates(int count) {
        states = new byte[count];
    }

    public boolean isUnknown(int sample) {
        return states[sample] == UNKNOWN;
    }

    public boolean isAccepted(int sample) {
        return states[sample] == ACCEPTED;
    }

    public void markQueued(int sample) {
        states[sample] = QUEUED;
    }

    public void markAccepted(int sample) {
        states[sample] = ACCEPTED;
    }

    public void markRejected(int sample) {
        states[sample] = REJECTED;
    }

    /**
     * Queued and rejected samples become unknown again; accepted ones stay.
     */
    public void reset() {
        for (int i = 0; i < states.length; i++) {
            if (states[i] != ACCEPTED) {
                states[i] = UNKNOWN;
            }
        }
    }

    /** Takes the other's states, as far as both reach. */
    public void assign(CellStates other) {
        System.arraycopy(other.states, 0, states, 0, Math.min(states.length, other.states.length));
    }

    public int size() {
        return states.length;
    }

    @Override
    public String toString() {
        return Arrays.toString(states);
    }
}
