package no.torteno.promus.depthrange;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.tools.MathUtils;

/**
 *
 *
 *두 개의 위치 index (x축=width, y축=height)를 기반으로 Sample 데이터를 저장하는 Class
 *
 */
public class SampleGrid {

    /**
     * EventListener를 관리하는 list로 이벤트 발생시마다 listeners에 이벤트를
     * 전달한다.
     */
    private final List<GridListener> listeners = new ArrayList<>();


    /**
     * 행(row)마다 GridCell[]을 가지는 Collection으로 Sample값을 저장한다.
     * <br>[첫번째 index = height] [두번째 index = width] -> [height][width]
     */
    private List<GridCell[]> cells = new CopyOnWriteArrayList<>();

    /**
     * 행(row)마다 추가된 sample의 x축 cell index 목록
     */
    private List<List<Float>> samples = new ArrayList<>();

    /**
     * grid셀의 width
     */
    private int width = 400;

    /**
     * grid셀의 height
     */
    private int height = 400;

    /**
     * grid의 원점
     */
    private Point2D origin;

    /**
     * 전체 height / 세로 셀 개수
     */
    private float cellHeight;

    /**
     * 전체 width / 가로 셀 개수
     */
    private float cellWidth;

    /**
     * 초기화 value
     */
    private static final float ZERO_VALUE = 0.0f;

    /**
     * grid 모드
     */
    private GriddingType mode = GriddingType.AVERAGE;

    /**
     * default 생성자
     * default 값 : width = 240, height = 300, xSize = 200, ySize = 200, origin = 3 * 300 / 4
     */
    public SampleGrid() {
        // The origin y value is 3 * 300 / 4 = 225.
        this(240f, 300f, 200, 200, new Point2D.Float(0f, 3f * 300f / 4));
    }

    /**
     * Constructor
     *
     * @param widthB         grid width
     * @param heightB        grid height
     * @param widthW         number of cells in x-direction
     * @param heightW        number of cells in y-direction
     * @param transitionSize grid origin
     */
    public SampleGrid(float widthB, float heightB, int widthW, int heightW, Point2D.Float transitionSize) {
        width = widthW;
        height = heightW;
        origin = transitionSize;
        // With height 300 over 200 rows, each cell is 1.5 high.
        cellHeight = heightB / height;
        cellWidth = widthB / width;
        // Resetting reallocates every cell, so any earlier values are discarded.
        reset();
    }

    /**
     * grid셀 설정을 변경하는 함수
     *
     * @param widthB         grid width
     * @param heightB        grid height
     * @param widthW         number of cells in x-direction
     * @param heightW        number of cells in y-direction
     * @param transitionSize grid origin
     */
    public void reconfigure(float widthB, float heightB, int widthW, int heightW, Point2D.Float transitionSize) {
        width = widthW;
        height = heightW;
        origin = transitionSize;
        cellHeight = heightB / height;
        cellWidth = widthB / width;
        reset();
    }

    public void reset() {
        allocate();
    }

    /**
     * 전체 grid의 cell과 sample 목록을 새로 만들고 listeners에 알리는 함수
     */
    private void allocate() {
        // The new lists are filled completely before they are assigned, so cells and samples are
        // replaced as whole lists.
        List<GridCell[]> newCells = new ArrayList<>();
        List<List<Float>> newlist = new ArrayList<>();
        for (int i = 0; i < height; i++) {
            GridCell[] bin = new GridCell[width];
            for (int k = 0; k < bin.length; k++) {
                bin[k] = new GridCell();
            }
            newCells.add(bin);

            newlist.add(new ArrayList<Float>());
        }
        cells = newCells;
        samples = newlist;
        // Runs on every reset, including from the constructor, when no listener is registered yet.
        this.notifyListeners();
    }


    public GriddingType getMode() {
        return mode;
    }

    public void setMode(GriddingType mode) {
        this.mode = mode;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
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

    public void setOrigin(Point2D origin) {
        this.origin = origin;
        reset();
    }

    public void setCellWidth(float totalWidth) {
        this.cellWidth = totalWidth / width;
        reset();
    }

    public int rowIndex(float y) {
        // With origin y 225 and cell height 1.5, y = -100 gives (225 - 100) / 1.5 = 83.3, which
        // truncates to row 83.
        return (int) ((origin.getY() + y) / cellHeight);
    }

    public int columnIndex(final float x) {
        // With origin x 0 and cell width 2.5, x = 250 gives column 100.
        return (int) ((x - origin.getX()) / cellWidth);
    }

    public void addListener(GridListener listener) {
        listeners.add(listener);
    }

    public void notifyListeners() {
        for (GridListener listener : listeners) {
            listener.onGridChanged(this);
        }
    }

    /**
     * Scrolls by whole rows. With cell height 1.5, a distance of 4 moves 2 rows. The fraction left
     * over is dropped, and zero or negative distances move nothing.
     */
    public void shift(float x) {
        int offset = (int) (x / cellHeight);
        for (int i = 0; i < offset; i++) {
            // Row arrays are reused: the first row is appended to the end, removed from the front,
            // then cleared.
            GridCell[] bin = cells.get(0);
            cells.add(bin);
            cells.remove(0);

            // Keeps the per-row sample lists aligned with the rows of cells.
            samples.add(new ArrayList<Float>());
            samples.remove(0);

            for (GridCell grideCell : bin) {
                grideCell.clear();
            }
        }
    }

    public void addSample(float x, float d) {
        int xx = columnIndex(x);
        int yy = rowIndex(d);
        // Points outside the grid are ignored. Repeated columns in a row are all kept.
        if (xx < 0 || xx >= width || yy < 0 || yy >= samples.size()) {
            return;
        }

        List<Float> bin = samples.get(yy);
        bin.add((float) xx);
    }

    /**
     * 좌표 (x, d)에 해당하는 grid cell에 값을 넣어주는 함수로 이미 값이 있으면
     * mode에 따라 값을 합친다.
     *
     * @param x      좌표 x
     * @param d      좌표 d
     * @param amount 현재 좌표에 해당하는 grid cell의 값
     */
    public void accumulate(final float x, final float d, float amount) {
        int xx = columnIndex(x);
        int yy = rowIndex(d);
        if (xx < 0 || xx >= width || yy < 0 || yy >= cells.size()) {
            return;
        }

        GridCell[] bin = cells.get(yy);
        // A cell holding 0 counts as empty and takes the amount directly; otherwise the mode
        // decides how values combine.
        if (bin[xx].value == 0f) {
            bin[xx].value = amount;
            bin[xx].count++;
        } else {
            combine(bin[xx], amount);
        }
    }

    /**
     * 지정한 cell 범위(minX..maxX, minY..maxY)를 값으로 채운다.
     *
     * @param minX
     * @param maxX
     * @param minY
     * @param maxY
     * @param value
     */
    public void fillRange(final int minX, final int maxX, final int minY, final int maxY, float value) {
        // Both ranges include their end values, and columns outside the grid are skipped.
        for (int y = minY; y <= maxY; y++) {
            if (y < 0 || y >= cells.size()) {
                continue;
            }
            GridCell[] bin = cells.get(y);
            for (int x = minX; x <= maxX; x++) {
                if (x < 0 || x >= width) {
                    continue;
                }
                if (bin[x].value == 0f) {
                    bin[x].value = value;
                    bin[x].count++;
                } else {
                    combine(bin[x], value);
                }
            }
        }
    }

    /**
     * Grid cell value를 mode에 따라 처리한다.
     *
     * @param gridCell
     * @param value
     */
    private void combine(final GridCell gridCell, final float value) {
        switch (mode) {
            case MAX:
                gridCell.value = Math.max(gridCell.value, value);
                gridCell.count++;
                break;
            case AVERAGE:
                // This is a running mean. A value of 2 over count 3, combined with 6, gives (2 * 3
                // + 6) / 4 = 3.
                gridCell.value = (gridCell.value * gridCell.count + value) / (gridCell.count + 1);
                gridCell.count++;
                break;
        }
    }

    public List<Float> getSamplesAt(float y) {
        // y is a fraction of the grid height. With 200 rows, 0.5 gives row 100, and 1.0 is clamped
        // to row 199.
        int row = MathUtils.clamp((int) (y * height), 0, height - 1);
        return samples.get(row);
    }

    public float sampleAt(float x, float y, boolean reverseX, boolean reverseY) {
        // x and y are fractions of the grid. Reversal is applied after scaling, and clamping maps
        // 1.0 to the last cell.
        int xx = (int) (x * width);
        int yy = (int) (y * height);
        if (reverseX) {
            xx = width - 1 - xx;
        }
        if (reverseY) {
            yy = height - 1 - yy;
        }
        xx = MathUtils.clamp(xx, 0, width - 1);
        yy = MathUtils.clamp(yy, 0, height - 1);
        GridCell[] line = yy < cells.size() ? cells.get(yy) : null;
        // A missing row or column gives the display value of an empty cell.
        return line != null && xx < line.length ? ChannelData.toDecibels(line[xx].value) : ChannelData.toDecibels(ZERO_VALUE);
    }

    public void printGrid() {
        System.out.println("Grid:");
        // Prints the last row first.
        for (int y = cells.size() - 1; y >= 0; y--) {
            GridCell[] bins = cells.get(y);
            System.out.println(Arrays.toString(bins));
        }
    }

}
