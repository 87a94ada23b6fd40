package no.torteno.grid.transform;

import java.util.function.Function;

import no.torteno.profos.model.Cell;

/** Maps a cell to the precomputed cell stored for its ring.
 *
 */
class LookupFunction implements Function {
    private final Cell[] cells;

    LookupFunction(Cell[] lookups) {
        this.cells = lookups;
    }

    public Cell lookup(Cell cell) {
        // Uses the ring only and ignores the sector. The ring must be below the table length.
        return cells[cell.getRing()];
    }


    @Override
    public Object apply(Object t) {
        return lookup((Cell) t);
    }
}
