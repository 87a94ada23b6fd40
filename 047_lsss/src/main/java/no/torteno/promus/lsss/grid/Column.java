/*
 * Keeps one vertical stack of grid cells, keyed by layer index, for one column and row of a grid.
 * A column is read from an XML element or a binary stream, or it is created empty. addRays splits
 * each ray's sample range into per-layer spans and creates cells on demand. It buffers Samples per
 * cell until flush hands each buffered list to its cell. writeTo and the stream constructor must
 * keep the same field order: area, a flag with an optional layer height, the cell count, then each
 * index and its cell data.
 */
package no.torteno.promus.lsss.grid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

import lombok.SneakyThrows;

import no.torteno.tools.query.Interval;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class Column {
    private final float area;
    private final int column;
    private final int row;
    private final double layerHeight;
    private final float size;
    private int rayCount;
    /**
     * Holds distinct ray ids, so countRayIds can be smaller than rayCount when the same id arrives
     * more than once.
     */
    private final Set<Long> rayIds = new HashSet<>();
    /**
     * Buffers samples per cell object between addRays and flush.
     */
    private final Map<SampleStats, List<Sample>> entriesByCell = new HashMap<>();
    /**
     * Sorted by layer index, so both writers emit cells in ascending index order.
     */
    private final NavigableMap<Integer, SampleStats> cellsByIndex = new TreeMap<>();
    private static final String AREA_ATTR = "area";
    private static final String DZ_ATTR = "dz";
    private static final String CELL_ELEMENT = "C";
    private static final String Z_ATTR = "z";

    public Column(Element element, int column, int row, float size, boolean directGrid, AbstractGrid parentGrid) {
        this.column = column;
        this.row = row;
        this.size = size;
        // read common attributes
        Attribute get = element.attribute(AREA_ATTR);
        // A missing area attribute yields 0.
        this.area = get == null ? 0 : Float.parseFloat(get.getValue());

        get = element.attribute(DZ_ATTR);
        // A missing dz falls back to the grid thickness; writeXml omits dz exactly when the two
        // are equal.
        this.layerHeight = get == null ? parentGrid.getZThickness() : Float.parseFloat(get.getValue());
        List<Element> cellElements = element.elements(CELL_ELEMENT);
        for (Element cell : cellElements) {
            int z = Integer.parseInt(cell.attribute(Z_ATTR).getValue());
            // directGrid picks the cell type for every cell read from this element.
            if (directGrid) {
                cellsByIndex.put(z, new EmptyStats(cell));
            } else {
                cellsByIndex.put(z, new PingStats(cell, z, size));
            }
        }
    }

    /**
     * SneakyThrows lets IOException from the stream reads propagate unchecked.
     */
    @SneakyThrows
    public Column(DataInputStream element, int column, int row, float size, boolean directGrid, AbstractGrid parentGrid) {
        this.column = column;
        this.row = row;
        this.size = size;
        // read common attributes
        this.area = element.readFloat();
        // The flag is true only when writeTo found a layer height that differs from the parent's
        // thickness.
        if (element.readBoolean()) {
            this.layerHeight = element.readDouble();
        } else {
            this.layerHeight = parentGrid.getZThickness();
        }
        // read all cells
        int cellCount = element.readInt();
        for (int i = 0; i < cellCount; i++) {
            int cellIndex = element.readInt();
            if (directGrid) {
                this.cellsByIndex.put(cellIndex, new EmptyStats(element));
            } else {
                this.cellsByIndex.put(cellIndex, new PingStats(element, cellIndex, size));
            }
        }
    }

    /**
     * Initialize column
     *
     * @param area	area covered by the column
     * @param column	index of column on horizontal axis
     * @param row	index of column on vertical axis
     * @param layerHeight	height of a vertical row cell
     */
    public Column(float area, int column, int row, double layerHeight, float resolutionCorrection) {
        this.area = area;
        this.column = column;
        this.row = row;
        this.layerHeight = layerHeight;
        this.size = resolutionCorrection;
    }

    public float getArea() {
        return area;
    }

    public void addRays(List<RaySample> rays) {
        for (RaySample ray : rays) {
            rayIds.add(ray.getId());
            ++rayCount;
            
            // Example: height 2.5, step 0.5 and range [10,20) give span 10 and end height 2.5 +
            // 0.5 * 10 = 7.5.
            int span = ray.getRange().upper - ray.getRange().lower;
            float end = ray.getHeight() + ray.getStep() * span;
            List<Span> yspans = splitSpan(ray.getHeight(), end, ray.getRange().lower, ray.getRange().upper, ray.getStep());

            for (Span yspan : yspans) {
                // filter out cells that fall outside sample span
                for (int binIndex = yspan.getRange().lower; binIndex < yspan.getRange().upper; binIndex++) {
                    if (ray.getDetector().accepts(binIndex)) {
                        SampleStats cell = cellAt(yspan.getIndex());
                        Sample entry = new Sample(yspan.getRange(), ray.getSample(), ray.getDetector(), ray.getId(), ray.getWeight());
                        addEntry(cell, entry);
                        break;
                    }
                }
            }
        }
    }

    public void flush() {
        for (Entry<SampleStats, List<Sample>> entry : entriesByCell.entrySet()) {
            entry.getKey().addSamples(entry.getValue());
        }
    }

    /**
     * Layer index is the truncated height divided by layerHeight, plus one. With layerHeight 2,
     * enter 2.5, exit 7.5, step 0.5 and samples [10,20), it yields layers 2..4 with [10,13),
     * [13,17) and [17,20).
     */
    private List<Span> splitSpan(float enter, float exit, int enterSample, int exitSample, double step) {
        List<Span> yspans = new ArrayList<>();
        int ystart = (int) (enter / layerHeight) + 1;
        int yend = (int) (exit / layerHeight) + 1;
        // Both ends in one layer give a single span over the whole sample range.
        if (ystart == yend) {
            yspans.add(new Span(ystart, new Interval<>(enterSample, exitSample)));
        } else {
            int previousEnd = enterSample;
            for (int i = ystart; i <= yend; i++) {
                // Sample index where the ray reaches layerHeight * i, the top of layer i. For i =
                // 4 above, (8 - 2.5) / 0.5 = 11, plus 10 gives 21, which is clamped to 20 on the
                // next line.
                int stopAt = (int) ((layerHeight * i - enter) / step) + enterSample;
                yspans.add(new Span(i, new Interval<>(previousEnd, Math.min(exitSample, stopAt))));
                previousEnd = stopAt;
            }
        }
        return yspans;
    }

    /**
     * Creates a PingStats on first use and stores it, so later rays reuse the same cell object.
     */
    private SampleStats cellAt(int cellIndex) {
        SampleStats cell = this.cellsByIndex.get(cellIndex);
        if (cell == null) {
            cell = new PingStats(cellIndex, size);
            this.cellsByIndex.put(cellIndex, cell);
        }
        return cell;
    }

    private void addEntry(SampleStats cell, Sample entry) {
        List<Sample> list = entriesByCell.get(cell);
        if (list == null) {
            list = new ArrayList<>();
            entriesByCell.put(cell, list);
        }
        list.add(entry);
    }

    void writeTo(DataOutputStream out, AbstractGrid parentGrid) throws IOException {
        out.writeFloat(area);

        // The comparison is an exact double match. When it is false, only the flag is written and
        // readers take the parent thickness.
        if (layerHeight != parentGrid.getZThickness()) {
            out.writeBoolean(true);
            out.writeDouble(layerHeight);
        } else {
            out.writeBoolean(false);
        }
        // write all cells
        out.writeInt(cellsByIndex.size());
        for (Entry<Integer, SampleStats> entry : cellsByIndex.entrySet()) {
            out.writeInt(entry.getKey());
            entry.getValue().writeBinary(out);
        }
    }

    public void writeXml(Element columnElement, AbstractGrid grid) {
        columnElement.addAttribute(AREA_ATTR, Float.toString(area));
        if (layerHeight != grid.getZThickness()) {
            columnElement.addAttribute(DZ_ATTR, Double.toString(layerHeight));
        }
        // write all cells
        for (Entry<Integer, SampleStats> entry : cellsByIndex.entrySet()) {
            Element cellElement = columnElement.addElement(CELL_ELEMENT).addAttribute(Z_ATTR, Integer.toString(entry.getKey()));
            entry.getValue().writeXml(cellElement);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Column column1 = (Column) o;
        return column == column1.column && row == column1.row;
    }

    @Override
    public int hashCode() {
        // Consistent with equals because it uses only column and row.
        return 31 * column + row;
    }

    public double getLayerHeight() {
        return layerHeight;
    }

    public NavigableMap<Integer, SampleStats> getCells() {
        return cellsByIndex;
    }
    /**
     * Unweighted mean of the cell averages; with no cells this is 0.0 / 0, which is NaN.
     */
    public double meanOfCells() {
        double mean = 0.0;
        for (SampleStats cell : cellsByIndex.values()) {
            mean += cell.getAverage();
        }
        return mean / cellsByIndex.values().size();
    }

    public int getRayCount() {
        return rayCount;
    }

    public int countRayIds() {
        return rayIds.size();
    }
    
    public float minValue() {
        // Returns Float.MAX_VALUE when the column has no cells.
        float min = Float.MAX_VALUE;
        for (SampleStats cell : cellsByIndex.values()) {
            min = Math.min(min, cell.getMin());
        }
        return min;
    }
    public float maxValue() {
        // The code uses -Float.MAX_VALUE because Float.MIN_VALUE is the smallest positive float,
        // not the most negative.
        float max = -Float.MAX_VALUE;
        for (SampleStats cell : cellsByIndex.values()) {
            max = Math.max(max, cell.getMax());
        }
        return max;
    }
    
    /**
     * With no cells this is 0f / 0, which is NaN; meanOfCellAngles behaves the same way.
     */
    public float meanOfCellFrequencies() {
        float sum = 0f;
        int cnt = 0;
        for (SampleStats cell : cellsByIndex.values()) {
            sum += cell.getMeanFrequency();
            ++cnt;
        }
        return sum / cnt;
    }
    public float meanOfCellAngles() {
        float sum = 0f;
        int cnt = 0;
        for (SampleStats cell : cellsByIndex.values()) {
            sum += cell.getMeanAngle();
            ++cnt;
        }
        return sum / cnt;
    }
}
