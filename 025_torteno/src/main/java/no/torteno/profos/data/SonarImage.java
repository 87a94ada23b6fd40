/*
 * Grid of float sample values with a fixed cell size in metres, plus a holder for a preprocessed
 * grid that SonarRecord fills when it is constructed.
 */
package no.torteno.profos.data;

import no.torteno.profos.sonar.data.preprocess.CachedGrid;
import no.torteno.tools.Holder;

public final class SonarImage {
    public static final float NEGATIVE_INFINITY = Float.NEGATIVE_INFINITY;

    private final BeamSample grid;
    private final float cellSize;
    private final Holder<CachedGrid> cache = new Holder<>();

    public SonarImage(float[][] values, float cellSize) {
        this.cellSize = cellSize;
        this.grid = new BeamSample(values);
    }

    public CachedGrid getCachedValue() {
        return cache.get();
    }

    void setCachedValue(CachedGrid value) {
        cache.set(value);
    }

    public int getColumns() {
        return grid.getColumns();
    }

    public int getRows() {
        return grid.getRows();
    }

    public float getCellSize() {
        return cellSize;
    }

    public float toMeters(int cells) {
        // Converts cells to metres by the cell size; e.g. 200 columns at 0.5 m give 100 m, and
        // toCells turns 30 m back into 60 cells.
        return cells * getCellSize();
    }

    public float toCells(float meters) {
        return meters / cellSize;
    }

    @Override
    public String toString() {
        return getRows() + "x" + getColumns();
    }

    public BeamSample getCachedGrid() {
        // Returns the preprocessed grid, not the raw one from getGrid; the holder is only filled
        // by setCachedValue.
        return cache.get().getGrid();
    }

    public BeamSample getGrid() {
        return grid;
    }
}
