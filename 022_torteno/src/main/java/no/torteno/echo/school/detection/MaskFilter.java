/*
 * Limits growth to one ping, and within that ping to cells whose mask state equals expected. With
 * expected true growth stays inside the mask; with expected false it stays outside.
 */
package no.torteno.echo.school.detection;

import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.grid.filter.CellFilter;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.Ping;

/**
 * Keeps growth on one ping, in the cells where the mask is set (expected true) or not set (expected false).
 */
public final class MaskFilter implements CellFilter {

    private final DataEntry key;
    private final MaskSet mask;
    private final boolean expected;

    public MaskFilter(DataEntry key, MaskSet mask, boolean expected) {
        this.key = key;
        this.mask = mask;
        this.expected = expected;
    }

    @Override
    public boolean accepts(DataEntry entry) {
        return key.equals(entry);
    }

    @Override
    public boolean accepts(Ping ping, int beam, int sample) {
        // Example: with expected false, a cell where isMaskedAt is false is accepted, so growth
        // keeps off cells already in the mask.
        return key.equals(ping.getEntry()) && mask.isMaskedAt(beam, sample) == expected;
    }
}
