/*
 * Stores a rows-by-columns grid of GridCell values and, per row, the columns hit by recorded
 * detections. World x and y map to cells through origin and cell size. addValue and fillRange put
 * amplitudes into cells, combining them with earlier values by the aggregation mode, while
 * addSample records positions only. sampleAt and getSamples read them back with normalised 0 to 1
 * coordinates. A change of layout, origin or width reallocates everything and notifies listeners,
 * and scroll rotates rows so the oldest is cleared and reused.
 */
package no.torteno.promus.gridding;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.torteno.korona.data.sonar.beams.echo.Intensity;
import no.torteno.tools.NumberUtils;

/**
 * Represents samples living in a 2d-grid
 * <p>
 * Can add individual values to the grid
 * <p>
 * Uses an aggregation mode, average or max
 */
public class SampleGrid {

    private final List<SampleListener> listeners = new ArrayList<>();
    /**
     * One GridCell array per row; index 0 is the row that scroll moves to the end and clears.
     */
    private List<GridCell[]> cells = new CopyOnWriteArrayList<>();
    /**
     * Per row, the column indices recorded by addSample, stored as floats; duplicates are kept.
     */
    private List<List<Float>> samples = new ArrayList<>();
    private int columns;
    private int rows;
    /**
     * World coordinate matched to cell (0, 0); columnIndex subtracts its x while rowIndex adds its
     * y.
     */
    private Point2D origin;
    private float cellHeight;
    private float cellWidth;
    /**
     * A cell holding exactly this value counts as empty in addValue and fillRange.
     */
    private static final float ZERO = 0.f;

    private AggregationMode aggregation = AggregationMode.AVERAGE;


    /**
     * Creates a grid
     *
     * @param width   The length of the grid
     * @param height  The height of the grid
     * @param columns The number of columns
     * @param rows    The number of rows
     * @param origin  The origin describes which coordinate in euclidian space that corresponds to the top left of the
     *                grid
     */

    public SampleGrid(float width, float height, int columns, int rows, Point2D.Float origin) {
        // Cell size is the extent divided by the count. Example: width 100 over 50 columns gives
        // cells 2 wide; a zero count gives an infinite or NaN size.
        this.columns = columns;
        this.rows = rows;
        this.origin = origin;
        this.cellHeight = height / this.rows;
        this.cellWidth = width / this.columns;
        reallocate();
    }

    /**
     * Same as the constructor; all cell values and samples are discarded.
     */
    public void reset(float width, float height, int columns, int rows, Point2D.Float origin) {
        this.columns = columns;
        this.rows = rows;
        this.origin = origin;
        this.cellHeight = height / this.rows;
        this.cellWidth = width / this.columns;
        reallocate();
    }

    public void reallocate() {
        allocateCells();
    }

    private void allocateCells() {
        List<GridCell[]> newCells = new ArrayList<>();
        List<List<Float>> newSamples = new ArrayList<>();
        for (int ir = 0; ir < this.rows; ir++) {
            GridCell[] row = new GridCell[this.columns];
            for (int i = 0; i < row.length; i++) {
                row[i] = new GridCell();
            }
            newCells.add(row);
            newSamples.add(new ArrayList<>());
        }
        // Fresh lists replace the old ones as a whole, and then listeners hear of the new layout;
        // no data is carried over.
        this.cells = newCells;
        this.samples = newSamples;
        notifyListeners();
    }

    public AggregationMode getAggregation() {
        return aggregation;
    }

    public void setAggregation(AggregationMode aggregationMode) {
        aggregation = aggregationMode;
    }

    public int getColumns() {
        return columns;
    }


    public int getRows() {
        return rows;
    }

    public float getCellHeight() {
        return cellHeight;
    }

    public float getCellWidth() {
        return cellWidth;
    }

    public Point2D getOrigin() {
        return origin;
    }

    /**
     * Changing the origin discards all stored data.
     */
    public void setOrigin(Point2D origin) {
        this.origin = origin;
        reallocate();
    }

    /**
     * Recomputes only the cell width and keeps the column count; rows and height stay, and all
     * data is cleared.
     */
    public void setWidth(float width) {
        this.cellWidth = width / columns;
        reallocate();
    }

    /**
     * Truncation rounds toward zero, so coordinates within one cell below the grid edge still map
     * to index 0. Example: origin y 10, cell height 2 and y = -4 give (10 - 4) / 2 = 3.
     */
    public int rowIndex(float y) {
        return (int) ((origin.getY() + y) / cellHeight);
    }

    /**
     * Example: origin x -50 and cell width 2 give column 2 for x = -45, while x = -51 gives -0.5,
     * truncated to 0.
     */
    public int columnIndex(float x) {
        return (int) ((x - origin.getX()) / cellWidth);
    }


    public void addListener(SampleListener listener) {
        listeners.add(listener);
    }

    /**
     * Called from allocateCells; value changes do not notify.
     */
    public void notifyListeners() {
        for (SampleListener listener : listeners) {
            listener.gridChanged(this);
        }
    }

    /**
     * Scroll the grid data a certain number of cells back, in time
     * the new data will be removed/cleared
     *
     * @param distance The distance that the data should scroll
     */
    public void scroll(float distance) {
        // Scrolls by whole cells only. Example: distance 5 with cell height 2 scrolls 2 rows, and
        // zero or negative distances scroll none.
        final int nCells = (int) (distance / cellHeight);
        for (int s = 0; s < nCells; s++) {
            // The oldest row is moved to the end and reused after reset, so no array is allocated;
            // its samples are replaced by an empty list.
            GridCell[] row = cells.get(0);
            cells.add(row);
            cells.remove(0);
            List<Float> oldSamples = new ArrayList<>();
            samples.add(oldSamples);
            samples.remove(0);
            for (GridCell cell : row) {
                cell.reset();
            }
        }
    }


    /**
     * Coordinates outside the grid are ignored.
     */
    public void addSample(float x, float y) {
        int column = columnIndex(x);
        int row = rowIndex(y);
        if (column < 0 || column >= columns) {
            return;
        }

        if (row < 0 || row >= samples.size()) {
            return;
        }
        samples.get(row).add((float) column);
    }

    public void addValue(float x, float y, float value) {
        int column = columnIndex(x);
        int row = rowIndex(y);
        if (column < 0 || column >= columns) {
            return;
        }

        if (row < 0 || row >= cells.size()) {
            return;
        }
        GridCell[] gridRow = cells.get(row);

        // The first value sets the cell directly. A cell holding exactly 0, even after earlier
        // values, is overwritten rather than combined.
        if (gridRow[column].value == ZERO) {
            gridRow[column].value = value;
            gridRow[column].count++;
        } else {
            accumulate(gridRow[column], value);
        }
    }

    /**
     * Both end indices are inclusive. Out-of-range rows and columns are skipped one by one.
     */
    public void fillRange(int startColumn, int endColumn, int startRow, int endRow, float value) {
        // A start greater than its end leaves the loop empty; each cell follows the same
        // empty-cell rule as addValue.
        for (int r = startRow; r <= endRow; r++) {
            if (r < 0 || r >= cells.size()) {
                continue;
            }
            GridCell[] gridRow = cells.get(r);
            for (int i = startColumn; i <= endColumn; i++) {
                if (i < 0 || i >= columns) {
                    continue;
                }
                if (gridRow[i].value == ZERO) {
                    gridRow[i].value = value;
                    gridRow[i].count++;
                } else {
                    accumulate(gridRow[i], value);
                }
            }
        }
    }


    /**
     * Running mean: value 4 with count 1, plus 8, gives (4 * 1 + 8) / 2 = 6 and count 2. MAX keeps
     * the larger value but still counts.
     */
    private void accumulate(GridCell cell, float value) {
        switch (aggregation) {
            case MAX:
                cell.value = Math.max(cell.value, value);
                cell.count++;
                break;
            case AVERAGE:
                cell.value = (cell.value * cell.count + value) / (cell.count + 1);
                cell.count++;
                break;
            // No other modes exist, so this branch changes nothing.
            default:
                break;
        }
    }

    /**
     * @return the column indices sampled in the row at the normalised (0-1) position y
     */
    public List<Float> getSamples(float y) {
        // Example: 10 rows and y = 0.37 give row 3; y = 1 would give 10 and is clamped to 9.
        int row = NumberUtils.clamp((int) (y * rows), 0, rows - 1);
        return samples.get(row);
    }

    /**
     * Sample a value from the grid at normalised (0-1) coordinates
     */
    public float sampleAt(float x, float y, boolean mirrorX, boolean mirrorY) {
        int ix = (int) (x * columns);
        int iy = (int) (y * rows);

        // Mirroring happens before clamping: x = 1 gives ix = columns, which mirrors to -1 and is
        // clamped to 0.
        if (mirrorX) {
            ix = columns - 1 - ix;
        }

        if (mirrorY) {
            iy = rows - 1 - iy;
        }

        ix = NumberUtils.clamp(ix, 0, columns - 1);
        iy = NumberUtils.clamp(iy, 0, rows - 1);

        // A cells list shorter than rows makes the missing cells read as 0.
        GridCell[] gridRow = iy < cells.size() ? cells.get(iy) : null;
        if (gridRow == null || ix >= gridRow.length) {
            return Intensity.toDisplayValue(ZERO);
        }

        return Intensity.toDisplayValue(gridRow[ix].value);
    }

    public void dump() {
        System.out.println("Grid:");
        // Printed from the highest row index down.
        for (int r = cells.size() - 1; r >= 0; r--) {
            GridCell[] row = cells.get(r);
            System.out.println(Arrays.toString(row));
        }
    }
}
