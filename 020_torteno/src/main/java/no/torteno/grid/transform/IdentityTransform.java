/*
 * Transform.create returns this when both pings are the same object: coordinates and cells come
 * back unchanged, and cellMapping ignores its arguments.
 */
package no.torteno.grid.transform;

import java.util.function.Function;

import no.torteno.profos.model.Cell;
import no.torteno.profos.model.Point;

class IdentityTransform extends Transform {
    @Override
    public Point transformCoord(Point coord) {
        return coord;
    }
    @Override
    public Cell transformCell(Cell coord) {
        return coord;
    }
    @Override
    public Function<Cell, Cell> cellMapping(int a, int b0, int b1) {
        return Function.identity();
    }
}
