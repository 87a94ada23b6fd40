/*
 * Maps positions between two pings through one Cartesian plane: the source PolarGrid turns a
 * coordinate or cell centre into a point, and the target PolarGrid reads it back as a polar
 * position.
 */
package no.torteno.grid.transform;

import java.util.function.Function;

import no.torteno.profos.model.Cell;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.Point;

public class CompositeTransform extends Transform {
    private final PolarGrid from;
    private final PolarGrid to;

    public CompositeTransform(Ping from, Ping to) {
        this.from = new PolarGrid(from);
        this.to = new PolarGrid(to);
    }
    @Override
    public Point transformCoord(Point coord) {
        return to.toCoord(from.coordPoint(coord));
    }
    @Override
    public Cell transformCell(Cell coord) {
        return to.toCell(from.cellCentre(coord));
    }
    @Override
    public Function<Cell, Cell> cellMapping(int a, int b0, int b1) {
        // Every cell goes through transformCell, so a cell that falls outside the target's rings
        // or sectors maps to null.
        return this::transformCell;
    }
}
