/*
 * A per-ping mask that also holds per-beam grow states while a grower runs. Beams get states on
 * demand, and reset copies every accepted sample into the mask, then drops all states.
 */
package no.torteno.sonar.data.ping.mask;

import java.util.Map;
import java.util.TreeMap;

import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.korona.util.state.CellStates;
import no.torteno.profos.model.Ping;

/**
 * The engine's mask of one ping, with the grow states of the beams a school grower has visited. {@link #reset}
 * moves the accepted cells into the mask and forgets the states.
 */
public class PingMask extends MaskSet {

    /**
     * The grow states of one beam.
     */
    public record Beam(CellStates states) {
        public CellStates getStates() {
            return states;
        }
    }

    /**
     * Keyed by beam index; the TreeMap makes reset walk the beams in ascending order.
     */
    private final Map<Integer, Beam> beams = new TreeMap<>();

    public PingMask(int beamCount, int sampleCount) {
        super(beamCount, sampleCount);
    }

    public PingMask(Ping ping) {
        super(ping);
    }

    @Override
    public PingMask copy() {
        PingMask copy = new PingMask(getBeamCount(), getSampleCount());
        copy.merge(this);
        return copy;
    }

    /**
     * Null for a beam that has no grow states yet.
     */
    public Beam getBeam(int beamIndex) {
        return beams.get(beamIndex);
    }

    public Beam getOrCreateBeam(int beamIndex) {
        // New states are sized to the ping's sample count, so every sample index of the beam has a
        // state.
        return beams.computeIfAbsent(beamIndex, _ -> new Beam(new CellStates(getSampleCount())));
    }

    public void reset() {
        beams.forEach((beam, states) -> {
            for (int sample = 0; sample < getSampleCount(); sample++) {
                if (states.getStates().isAccepted(sample)) {
                    // Each accepted sample is masked as its own one-sample range, so gaps between
                    // accepted samples stay unmasked.
                    getOrCreateMask(beam).maskRange(sample, sample + 1);
                }
            }
        });
        // Clearing after the loop makes a second reset do nothing until a grower visits beams
        // again.
        beams.clear();
    }
}
