/*
 * A cell filter that limits growth to one ping, identified by its data entry, and rejects cells
 * already masked by any registered school on that ping.
 */
package no.torteno.selection.grow;

import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.grid.filter.CellFilter;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.Ping;

/**
 * Seeds a grow from the cells of one ping that no existing school holds.
 */
final class SchoolFilter implements CellFilter {

    private final GrowTools tools;
    private final DataEntry key;

    SchoolFilter(GrowTools tools, DataEntry key) {
        this.tools = tools;
        this.key = key;
    }

    @Override
    public boolean accepts(DataEntry entry) {
        return key.equals(entry);
    }

    @Override
    public boolean accepts(Ping ping, int beam, int sample) {
        // The registry is queried again for every cell, and a school found without a mask for this
        // ping does not block the cell.
        return key.equals(ping.getEntry()) && tools.getRegistry().findSchoolsWith(key).noneMatch(school -> {
            MaskSet mask = school.getMask().getMask(key);
            return mask != null && mask.isMaskedAt(beam, sample);
        });
    }
}
