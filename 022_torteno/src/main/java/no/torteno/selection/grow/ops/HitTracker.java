/*
 * Wraps another cell filter, forwarding both checks and latching a flag on the first rejected
 * cell. The flag stays set until reset, so a check covering several cells needs reset called
 * before it and wasHit read after.
 */
package no.torteno.selection.grow.ops;

import no.torteno.grid.filter.CellFilter;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.Ping;

/**
 * Passes on another filter's answers and remembers whether it turned a cell away since the last reset.
 */
final class HitTracker implements CellFilter {

    private final CellFilter filter;
    private boolean hit;

    HitTracker(CellFilter filter) {
        this.filter = filter;
    }

    boolean wasHit() {
        return hit;
    }

    void reset() {
        hit = false;
    }

    @Override
    public boolean accepts(DataEntry entry) {
        // Ping-level rejections are passed on without setting the flag.
        return filter.accepts(entry);
    }

    @Override
    public boolean accepts(Ping ping, int beam, int sample) {
        boolean accepted = filter.accepts(ping, beam, sample);
        if (!accepted) {
            hit = true;
        }
        return accepted;
    }
}
