/*
 * Filters grid cells by value: each cell's frame-grid value is tested against one fixed float
 * interval, while the entry-level check lets every data entry through.
 */
package no.torteno.grid.filter;

import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.Ping;
import no.torteno.tools.range.FloatInterval;

/**
 *
 * Accepts values within specified value range.
 */
public class RangeFilter implements CellFilter {

    private final FloatInterval range;

    public RangeFilter(final FloatInterval range) {
        this.range = range;
    }

    @Override
    public boolean accepts(DataEntry entry) {
        // No entry is rejected as a whole, so selection happens only per cell in the overload
        // below.
        return true;
    }

    @Override
    public boolean accepts(Ping ping, int beam, int sample) {
        float value = ping.getFrame().getFrameGrid().getValue(beam, sample);
        return range.containsClosed(value);
    }

}
