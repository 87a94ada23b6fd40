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
    public boolean accepts(DataEntry unit) {
        return filter.accepts(unit);
    }

    @Override
    public boolean accepts(Ping cell, int beam, int sample) {
        boolean accepted = filter.accepts(cell, beam, sample);
        if (!accepted) {
            hit = true;
        }
        return accepted;
    }
}
