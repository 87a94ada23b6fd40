/*
 * A cell filter that accepts any ping and, within it, exactly the cells masked in the mask the
 * grower's cache returns for that ping's entry.
 */
package no.torteno.selection.grow.ops;

import no.torteno.grid.filter.CellFilter;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.Ping;

/**
 * Grows across pings through the cells each ping's candidate mask holds (built once per ping by the grower).
 */
final class ListenerAdapter implements CellFilter {

    private final RegionGrower grower;

    ListenerAdapter(RegionGrower grower) {
        this.grower = grower;
    }

    @Override
    public boolean accepts(DataEntry entry) {
        return true;
    }

    @Override
    public boolean accepts(Ping ping, int beam, int sample) {
        // Every cell lookup goes through the cache by entry, so all cells of one ping are tested
        // against the same mask.
        return grower.cache.getUnchecked(ping.getEntry()).isMaskedAt(beam, sample);
    }
}
