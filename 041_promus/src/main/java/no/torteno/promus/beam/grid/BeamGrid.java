/*
 * Keeps a matrix of GridCell rows mapped onto world coordinates through an origin, a row height
 * and a column width, and also keeps, for each row, a list of column positions of fan samples.
 * addValue and fillRange turn coordinates or index ranges into cells and drop anything outside the
 * grid. They then either overwrite a cell that holds 0 or merge into it by the current
 * AggregationMode. reset, setOrigin and setColumnWidth all end in rebuild, which throws away every
 * cell and fan sample and then hands this grid to each registered ModelConsumer. valueAt reads
 * cells through coordinates normalized to 0..1, and scroll rotates rows through the matrix.
 */
package no.torteno.promus.beam.grid;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.torteno.korona.data.echo.beam.sample.ValueScale;

final class BeamGrid {
    /*
     * Consumers that are handed this grid each time the cells are rebuilt.
     */
    private final List<ModelConsumer> listeners = new ArrayList<>();
    /*
     * The matrix containing values. Each row is an array of grid cells.
     */
    private List<GridCell[]> beams = new CopyOnWriteArrayList<>();
    /*
     * The column positions of the fan samples for each row.
     */
    private List<List<Float>> fanSamples = new ArrayList<>();
    /*
     * The number of columns.
     */
    private int columnCount;
    /*
     * The number of rows.
     */
    private int rowCount;
    /*
     * The grid origin in world units.
     */
    private Point2D origin;
    /*
     * The row height and the column width in world units.
     */
    private float rowHeight, columnWidth;
    /*
     * The float value we want to map to no data.
     */
    private final static float emptyCellValue = 0;
    /**
     * Only used once a cell already holds a non-zero value; the first write into a cell that holds
     * 0 never goes through aggregate.
     */
    private AggregationMode aggregation = AggregationMode.AVERAGE;

    /**
     * Cell sizes come from the total extent divided by the count: a width of 100 over 50 columns
     * gives a columnWidth of 2. A count of zero gives an infinite float size rather than an
     * exception. rebuild runs last so that the cells match the new counts.
     */
    BeamGrid(final float width, final float height, final int sizeX, final int sizeY, Point2D.Float origin) {
        this.columnCount = sizeX;
        this.rowCount = sizeY;
        this.origin = origin;
        this.rowHeight = height / rowCount;
        this.columnWidth = width / columnCount;

        rebuild();
    }

    /**
     * Same arithmetic as the constructor, applied to a live grid. Listeners are kept, but all
     * cells and fan samples are replaced and the listeners are notified again.
     */
    void reset(final float width, final float height, final int sizeX, final int sizeY, Point2D.Float origin) {
        this.columnCount = sizeX;
        this.rowCount = sizeY;
        this.origin = origin;
        this.rowHeight = height / rowCount;
        this.columnWidth = width / columnCount;

        rebuild();
    }

    void rebuild() {
        allocateCells();
    }

    /**
     * New row and fan-sample lists are built fully before both fields are swapped, so the two
     * lists always have rowCount entries together. Listeners are notified only after the swap.
     */
    private void allocateCells() {
        final List<GridCell[]> newBeams = new ArrayList<>();
        final List<List<Float>> newFanSamples = new ArrayList<>();

        for (int i = 0; i < rowCount; ++i) {
            final GridCell[] beam = new GridCell[columnCount];

            for (int j = 0; j < beam.length; ++j) {
                beam[j] = new GridCell();
            }

            newBeams.add(beam);
            newFanSamples.add(new ArrayList<>());
        }

        // After this assignment, beams holds this plain ArrayList. Because the constructor calls
        // rebuild, the CopyOnWriteArrayList set at declaration never outlives construction.
        beams = newBeams;
        fanSamples = newFanSamples;

        notifyListeners();
    }

    final AggregationMode getAggregation() {
        return aggregation;
    }

    final void setAggregation(AggregationMode aggregation) {
        this.aggregation = aggregation;
    }

    final int getColumnCount() {
        return columnCount;
    }

    final int getRowCount() {
        return rowCount;
    }

    /**
     * @return the rowHeight
     */
    final float getRowHeight() {
        return rowHeight;
    }

    /**
     * @return the columnWidth
     */
    final float getColumnWidth() {
        return columnWidth;
    }

    /**
     * @return the origin
     */
    final Point2D getOrigin() {
        return origin;
    }

    /**
     * @param origin the origin to set
     */
    final void setOrigin(final Point2D origin) {
        this.origin = origin;
        rebuild();
    }

    /**
     * The argument is the total width, not the per-column width: 100 with 50 columns stores 2. The
     * following rebuild clears every cell.
     */
    final void setColumnWidth(final float width) {
        this.columnWidth = width / columnCount;
        rebuild();
    }

    /**
     * The origin's Y is added to y, not subtracted, and the cast truncates toward zero. With
     * origin Y 0 and rowHeight 2, y = 5 gives row 2, and y = -1.5 gives -0.75, which becomes row 0
     * rather than -1.
     */
    final int rowIndex(final float y) {
        return (int) ((origin.getY() + y) / rowHeight);
    }

    /**
     * With origin X 10 and columnWidth 2, x = 15 gives (15 - 10) / 2 = 2.5, which truncates to
     * column 2. Values just left of the origin also truncate to 0.
     */
    final int columnIndex(final float x) {
        return (int) ((x - origin.getX()) / columnWidth);
    }

    final void addListener(final ModelConsumer listener) {
        listeners.add(listener);
    }

    /**
     * Runs at the end of every rebuild, so listeners see the grid again after each reset, origin
     * change or width change.
     */
    final void notifyListeners() {
        for (final ModelConsumer listener : listeners) {
            listener.setModel(this);
        }
    }

    /**
     * Moves whole rows only. The step count is truncated, so a distance shorter than one row, or a
     * negative one, does nothing, and any remainder is lost. With rowHeight 2 and distanceY 5, two
     * rows cycle. Each cycled row keeps its array but is reset, and its fan-sample list is
     * replaced by an empty one.
     */
    void scroll(final float distanceY) {
        final int scrollSteps = (int) (distanceY / rowHeight);
        for (int i = 0; i < scrollSteps; ++i) {
            GridCell[] line = beams.getFirst(); // get bottom line
            beams.add(line);
            beams.removeFirst();
            fanSamples.add(new ArrayList<>());
            fanSamples.removeFirst();

            for (final GridCell cell : line) {
                cell.reset();
            }
        }
    }

    /**
     * Stores the column index, not the x coordinate, as a float in the list for the target row.
     * Points outside the grid are dropped silently.
     */
    void addFanSample(final float x, final float y) {
        final int xIndex = columnIndex(x);
        final int yIndex = rowIndex(y);

        if (xIndex < 0 || xIndex >= columnCount || (yIndex < 0 || yIndex >= fanSamples.size())) {
            return;
        }

        fanSamples.get(yIndex).add((float) xIndex);
    }

    /**
     * A cell holding exactly 0 counts as empty, so the next value overwrites it instead of
     * aggregating. That first write counts as one value.
     */
    void addValue(final float x, final float y, final float value) {
        final int xIndex = columnIndex(x);
        final int yIndex = rowIndex(y);

        if (xIndex < 0 || xIndex >= columnCount || (yIndex < 0 || yIndex >= beams.size())) {
            return;
        }

        final GridCell[] beam = beams.get(yIndex);

        if (beam[xIndex].value == emptyCellValue) {
            beam[xIndex].value = value;
            beam[xIndex].count++;
        } else {
            aggregate(beam[xIndex], value);
        }
    }

    /**
     * Fill a range of grid cells with a value.
     */
    void fillRange(final int x1, final int x2, final int y1, final int y2, final float value) {
        for (int i = y1; i <= y2; ++i) {
            if (i < 0 || i >= beams.size()) {
                continue;
            }

            final GridCell[] beam = beams.get(i);

            for (int j = x1; j <= x2; ++j) {
                if (j < 0 || j >= columnCount) {
                    continue;
                }

                if (beam[j].value == emptyCellValue) {
                    beam[j].value = value;
                    beam[j].count++;
                } else {
                    aggregate(beam[j], value);
                }
            }
        }
    }

    /**
     * AVERAGE keeps a running mean: a cell with value 4 and count 1 that receives 10 becomes (4·1
     * + 10) / 2 = 7 with count 2. MAX also raises the count, even though the count never affects
     * the MAX result.
     */
    private void aggregate(final GridCell gridCell, final float value) {
        switch (aggregation) {
        case AVERAGE -> {
            gridCell.value = (gridCell.value * gridCell.count + value) / (gridCell.count + 1);
            ++gridCell.count;
        }
        case MAX -> {
            gridCell.value = Math.max(gridCell.value, value);
            ++gridCell.count;
        }
        }
    }

    /**
     * Maps a 0..1 depth to a row: 0.5 with 100 rows selects row 50, and 1.0 gives 100, which is
     * clamped to row 99. The stored list itself is returned.
     */
    List<Float> getFanSamples(final float normalizedSubSurfaceDepth) {
        final int subSurfaceY = Math.clamp((int) (normalizedSubSurfaceDepth * rowCount), 0, rowCount - 1);

        return fanSamples.get(subSurfaceY);
    }

    /**
     * x and y are fractions of the grid. With 40 columns, x = 0.25 gives column 10, and mirroring
     * turns that into 39 - 10 = 29. Mirroring happens before clamping, so inputs outside 0..1 read
     * the edge cells. The empty value is scaled the same way as real cell values.
     */
    float valueAt(final float x, final float y, boolean mirrorX, boolean mirrorY) {
        // Lookup in the grid matrix for values.
        int indX = (int) (x * columnCount);
        int indY = (int) (y * rowCount);

        if (mirrorX) {
            indX = columnCount - 1 - indX;
        }

        if (mirrorY) {
            indY = rowCount - 1 - indY;
        }

        // Keep the lookup inside the grid
        indX = Math.clamp(indX, 0, columnCount - 1);
        indY = Math.clamp(indY, 0, rowCount - 1);

        final GridCell[] beam = indY < beams.size() ? beams.get(indY) : null;

        return beam == null || indX >= beam.length ? ValueScale.scale(emptyCellValue) :
                ValueScale.scale(beam[indX].value);
    }

    // For debugging
    void dump() {
        System.out.println("Grid:");
        for (int j = beams.size() - 1; j >= 0; --j) {
            final GridCell[] beam = beams.get(j);
            System.out.println(java.util.Arrays.toString(beam));
        }
    }
}
