package no.torteno.grid.filter;

import no.torteno.grid.model.data.GridCell;
import no.torteno.grid.model.data.GridUnit;
import no.torteno.grid.model.data.coords.CoordinateSet;

public class PresenceFilter implements CellFilter {

    private final CoordinateLookup lookup;
    private final boolean expected;

    /**
     * @param lookup lookup of the coordinates stored for a unit
     * @param expected result value of {@link CellFilter#accepts(GridCell, int, int)}
     * when data at specified position present in specified lookup
     */
    public PresenceFilter(CoordinateLookup lookup, boolean expected) {
        this.lookup = lookup;
        this.expected = expected;
    }

    @Override
    public boolean accepts(GridUnit unit) {
        // A unit passes on whether any coordinate set is stored for it at all, regardless of which
        // positions it holds.
        return expected == (lookup.find(unit) != null);
    }

    @Override
    public boolean accepts(GridCell cell, int timestepIndex, int coverIndex) {
        CoordinateSet coordinatesContainer = lookup.find(cell.getUnit());
        // A unit with no stored set counts as absent, so with expected false every cell of it is
        // accepted.
        return expected == (coordinatesContainer != null
                && coordinatesContainer.contains(timestepIndex, coverIndex));
    }
}
