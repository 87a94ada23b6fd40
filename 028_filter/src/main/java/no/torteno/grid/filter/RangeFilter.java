package no.torteno.grid.filter;

import no.torteno.grid.model.data.GridCell;
import no.torteno.grid.model.data.GridUnit;
import no.torteno.tools.range.FloatRange;

/**
 *
 * Accepts values within specified value range.
 */
public class RangeFilter implements CellFilter {

    private final FloatRange range;

    public RangeFilter(final FloatRange range) {
        this.range = range;
    }

    @Override
    public boolean accepts(GridUnit unit) {
        // Units are never rejected here; only the individual values are checked against the range.
        return true;
    }

    @Override
    public boolean accepts(GridCell cell, int timestep, int cover) {
        float value = cell.getData().getValues().getValue(timestep, cover);
        return range.contains(value);
    }

}
