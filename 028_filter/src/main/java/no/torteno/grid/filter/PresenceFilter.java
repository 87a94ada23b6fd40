package no.torteno.grid.filter;

import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.Ping;
import no.torteno.school.detection.MaskMap;

public class PresenceFilter implements CellFilter {

    private final MaskMap lookup;
    private final boolean expected;

    /**
     * @param lookup lookup of the coordinates stored for a unit
     * @param expected result value of {@link CellFilter#accepts(Ping, int, int)}
     * when data at specified position present in specified lookup
     */
    public PresenceFilter(MaskMap lookup, boolean expected) {
        this.lookup = lookup;
        this.expected = expected;
    }

    @Override
    public boolean accepts(DataEntry entry) {
        // With expected true a unit passes only if a coordinate set is stored for it; with expected
        // false it always passes, since some of its cells may be unmasked.
        return !expected || lookup.getMask(entry) != null;
    }

    @Override
    public boolean accepts(Ping ping, int beam, int sample) {
        MaskSet mask = lookup.getMask(ping.getEntry());
        // A unit with no stored set counts as absent, so with expected false every cell of it is
        // accepted.
        return expected == (mask != null
                && mask.isMaskedAt(beam, sample));
    }
}
