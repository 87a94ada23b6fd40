package no.torteno.prombe.lsss.engine.core;

import no.torteno.prombe.beams.SectorGrid;
import no.torteno.tools.event.ChangeSignal;

/**
 * Holds the number of beams to use, capped by the channel count of each selected ping.
 */
public final class BeamCountLimiter {

    private final ChangeSignal changes = new ChangeSignal();

    /**
     * Starts at 1. A ping selection can only lower it, never raise it.
     */
    private int beamLimit = 1;

    public BeamCountLimiter(PingTracker tracker) {
        tracker.getSelection().addListener(optionalPing -> {
            optionalPing.ifPresent(ping -> {
                var angles = ping.get(SectorGrid.class);
                if (angles != null) {
                    // A ping whose frame has no angle index leaves the limit as it is. An
                    // unchanged value fires nothing.
                    setBeamLimit(Math.min(beamLimit, angles.getSectorCount()));
                }
            });
        });
    }

    /**
     * Current beam limit.
     */
    public int getBeamLimit() {
        return beamLimit;
    }

    /**
     * Sets the beam limit and fires {@link #getChanges()} when it changes.
     */
    public void setBeamLimit(int limit) {
        if (beamLimit == limit) {
            return;
        }
        beamLimit = limit;
        changes.fire();
    }

    /**
     * Fired when the beam limit changes.
     */
    public ChangeSignal getChanges() {
        return changes;
    }
}
