/*
 * Turns each ping's beam samples into values on a horizontal x-y grid for display, with a
 * depth-range strip shown below the grid. Channel records are downsampled along range to about two
 * samples per cell. Each value then goes either into the single cell under its ray point or over
 * the bounding box of its beam footprint. Counted records only mark their positions in the grid's
 * per-row sample lists. The parameters filter by a depth window and, optionally, by one fan, and
 * rebuildGrid keeps the depth-range editor in step with the grid width.
 */
package no.torteno.promus.depthrange;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.echo.CountedRecord;
import no.torteno.promus.echo.EchoLine;
import no.torteno.promus.echo.EchoSegment;
import no.torteno.tools.MathUtils;
import no.torteno.tools.math.Geometry;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

/**
 * BeamGridder는 beam sample들을 grid에 채우는 Class로, footprint 설정에 따라
 * ray 또는 fan 형태로 gridding을 수행한다.
 *
 */
public class BeamGridder extends GridderBase {
    //Gridder 설정 값
    public final BooleanParameter rightFacing = new RightFacingParam(this, new ParameterName("RightFacing"), true, "Check if you want the origin to be at the left side of the screen");
    /**
     * When true, each value is spread over its footprint box in gridFan; when false, it goes to
     * one cell in gridRay.
     */
    public final BooleanParameter useFootprint = new BooleanParameter(new ParameterName("UseFootPrint"), false, "Check if the footprint should be used in the grid filling");
    /**
     * Given in degrees and converted to radians before use as the full angular width of a
     * footprint, so half of it lies on either side of the row angle.
     */
    public final FloatValueParameter openingAngle = new FloatValueParameter(new ParameterName("OpeningAngle"), 3, Unit.DEGREES, "The opening angle of the beams");
    /**
     * When set, only rows whose toCellIndex equals FanNumber are gridded, for both counted records
     * and channel records.
     */
    public final BooleanParameter useSingleFan = new BooleanParameter(new ParameterName("UseSingleFan"), false, "Grid only a single horizontal fan");
    public final IntParameter fanNumber = new FanNumberParam(this, new ParameterName("FanNumber"), 0, Unit.NONE, "The fan number");
    /**
     * Depth window, inclusive at both ends, checked in gridSamples, gridRay and gridFan; anything
     * shallower than MinDepth or deeper than MaxDepth is skipped.
     */
    public final FloatValueParameter minDepth = new FloatValueParameter(new ParameterName("MinDepth"), 0, Unit.METRES, "Upper limit in range filter");
    public final FloatValueParameter maxDepth = new FloatValueParameter(new ParameterName("MaxDepth"), 1000, Unit.METRES, "Lower limit in range filter");

    /**
     * Created on the first rebuildGrid and afterwards only has its adjusters clamped, so it stays
     * bound to the grid instance it was first given, which the base reconfigures in place.
     */
    private DepthRangeEditor fanState;

    /**
     * Gridder를 생성 및 초기화 하는 함수로 default grid parameter를 설정한다.
     */
    public BeamGridder() {
        // The rebuild runs here rather than in the base constructor because it reads rightFacing
        // through isReversed, and Java initialises this class's fields only after the base
        // constructor returns; it creates the grid and the editor that createPanel needs.
        rebuildGrid();
    }

    /**
     * A right-facing view is the non-reversed one; the value feeds the renderer setup in the base
     * and the editor's orientation when the editor is first created.
     */
    @Override
    protected boolean isReversed() {
        return !rightFacing.getValue();
    }


    /**
     * Viewer에 그려지는 부분이며 renderer.createComponent(grid)를 통해 실제 canvas object에 그려준다.
     */
    public JComponent createPanel() {
        // Builds a new panel on every call, with the heatmap view in the centre and the
        // depth-range strip below at a preferred 500 by 50 pixels; fanState must already exist,
        // which the constructor ensures.
        JComponent panel = new JPanel(new BorderLayout());
        panel.add(this.renderer.createComponent(grid), BorderLayout.CENTER);
        JComponent depthRangePanel = fanState.createPanel();
        depthRangePanel.setPreferredSize(new Dimension(500, 50));
        panel.add(depthRangePanel, BorderLayout.SOUTH);
        return panel;
    }


    /**
     * grid 모델을 다시 설정하고, depth range editor의 값을 x-dimension 범위로 제한한다.
     */
    @Override
    protected void rebuildGrid() {
        // The base builds or reconfigures the grid first, so the editor below is always created
        // against an existing grid.
        super.rebuildGrid();
        if (fanState != null) {
            // Adjusters are clamped to [0, XDimension] so a narrower grid cannot leave them past
            // its edge; for example, cutting XDimension from 500 to 300 moves a max adjuster at
            // 420 to 300.
            float minAdjusterValue = MathUtils.clamp(fanState.getMinAdjusterValue(), 0f, xDimension.getValue());
            float maxAdjusterValue = MathUtils.clamp(fanState.getMaxAdjusterValue(), 0f, xDimension.getValue());
            fanState.setMinAdjusterValue(minAdjusterValue);
            fanState.setMaxAdjusterValue(maxAdjusterValue);
        } else {
            // First call: the editor spans 0 to the full XDimension, and its orientation follows
            // rightFacing at that moment.
            fanState = new DepthRangeEditor(grid, 0, xDimension.getValue(), !isReversed(), true);
        }
    }


    /**
     * 실제 grid 모델에 samples(single data plot 단위)를 tiling하는 함수
     */
    @Override
    protected void gridSamples(final List<ChannelData> samples, final List<CountedRecord> cellSamples) {
        // Counted records are placed first as markers: the stored depth serves both as the range
        // for the spherical conversion and as the value checked against the depth window.
        for (CountedRecord rec : cellSamples) {
            final int idx = rec.getValue();
            if (useSingleFan.getValue() && toCellIndex(idx) != fanNumber.getInt()) {
                continue;
            }
            final float depth = rec.getDepth();
            final Vector3 pos = Geometry.sphericalToVector3(depth, -dataSource.getRowAngleRad(idx), dataSource.getRowElevationRad(idx));
            if (depth < minDepth.getValue() || depth > maxDepth.getValue()) {
                continue;
            }
            // Records the x cell in that row's sample list only; no cell value is changed.
            grid.addSample(pos.x, pos.y);
        }
        // Then each channel record is gridded; null entries in the frame's list are skipped.
        for (final ChannelData sample : samples) {
            if (sample == null) {
                continue;
            }
            final int idx = sample.getChannel();
            if (useSingleFan.getValue() && toCellIndex(idx) != fanNumber.getInt()) {
                continue;
            }
            // Range of the first sample along the beam; later samples follow every offsetIncr
            // metres.
            final float startOffset = sample.getRangeAt(0);
            // The row angle is negated before any ray or fan of this row is placed.
            final double rowAngle = -dataSource.getRowAngleRad(idx);
            final double rowElevation = dataSource.getRowElevationRad(idx);
            final float offsetIncr = sample.getSampleDistance();
            final float cellSize = grid.getCellWidth();
            // Chosen so that about two range samples remain per cell width: a 2.5 m cell (500 m
            // over 200 cells) with 0.1 m spacing gives 2.5 / 0.2 = 12.5, truncated to 12; spacing
            // wider than half a cell gives 0, which is raised to 1 so downsample never divides by
            // zero.
            int gridStride = (int) (cellSize / (2 * offsetIncr));
            if (gridStride < 1) {
                gridStride = 1;
            }
            // Degrees to radians; the default 3 degrees gives about 0.0524.
            final float footprintSize = (float) (Math.PI * openingAngle.getValue()) / 180f;
            // Echo lines hold separate segments, each with its own start index, so each segment is
            // downsampled and placed on its own; other records are one run starting at index 0.
            if (sample instanceof EchoLine) {
                EchoLine line = (EchoLine) sample;
                for (EchoSegment segment : line.getSegments()) {
                    final int segSOffset = segment.getOffset();
                    final float[] segData = segment.getFloats();
                    // Segment start in metres along the beam, added to the record's start range.
                    final float startOff = offsetIncr * segSOffset;
                    float[] tileData = downsample(segData, gridStride);
                    final float stepIncr = offsetIncr * gridStride;
                    for (int i = 0; i < tileData.length; i++) {
                        // Range of the start of the i-th downsampled group: a 1.0 m start, segment
                        // offset 20 at 0.1 m spacing and stride 12 give, for i = 3, 1.0 + 2.0 +
                        // 3.6 = 6.6 m.
                        final float offset = startOffset + startOff + stepIncr * i;
                        if (!useFootprint.getValue()) {
                            gridRay(offset, (float) rowAngle, (float) rowElevation, grid, tileData[i]);
                        } else {
                            gridFan(offset, stepIncr, (float) rowAngle, (float) rowElevation, footprintSize, grid, tileData[i]);
                        }
                    }
                }
            } else {
                // Same stride and step as for segments, with ranges measured from startOffset
                // alone.
                float[] tileData = downsample(sample.getValues(), gridStride);
                float stepIncr = offsetIncr * gridStride;
                for (int i = 0; i < tileData.length; i++) {
                    float offset = startOffset + stepIncr * i;
                    if (!useFootprint.getValue()) {
                        gridRay(offset, (float) rowAngle, (float) rowElevation, grid, tileData[i]);

                    } else {
                        gridFan(offset, stepIncr, (float) rowAngle, (float) rowElevation, footprintSize, grid, tileData[i]);
                    }
                }
            }
        }
    }


    /**
     * Puts one value in the cell under the ray point at this range; depth is the negated z of the
     * converted position, points outside the window are dropped, and accumulate ignores points
     * beyond the grid.
     */
    private void gridRay(final float offset, final float rowAngle, final float rowElevation, final SampleGrid grid, final float val) {
        Vector3 pos = Geometry.sphericalToVector3(offset, rowAngle, rowElevation);
        if (-pos.z < minDepth.getValue() || -pos.z > maxDepth.getValue()) {
            return;
        }
        grid.accumulate(pos.x, pos.y, val);

    }

    /**
     * beam footprint 영역을 구하고, 그 bounding box에 해당하는 grid cell들을 값으로 채운다.
     *
     * @param offset
     * @param atResolution
     * @param rowAngle
     * @param rowElevation
     * @param angle
     * @param grid
     * @param val
     */
    private void gridFan(final float offset, final float atResolution, final float rowAngle, final float rowElevation, float angle, final SampleGrid grid, final float val) {
        // Depth is taken as the negated range times cos(elevation), and the near and far edges
        // reach sin(elevation) times the range minus or plus half a step, so one step's slice of
        // the beam becomes a ring segment.
        double cosElevation = Math.cos(rowElevation);
        double sinElevation = Math.sin(rowElevation);
        double depth = -offset * cosElevation;
        if (depth < minDepth.getValue() || depth > maxDepth.getValue()) {
            return;
        }
        // For example, a 10 m range with a 1.2 m step spans 9.4 to 10.6 m before scaling by
        // sin(elevation).
        final float near = (float) (sinElevation * (offset - atResolution / 2));
        final float far = (float) (sinElevation * (offset + atResolution / 2));
        // Corners on the two angular edges at rowAngle plus and minus half the opening angle;
        // "top" is the plus side.
        float topFarX = far * (float) Math.cos(rowAngle + angle / 2);
        float topFarY = far * (float) Math.sin(rowAngle + angle / 2);
        float topNearX = near * (float) Math.cos(rowAngle + angle / 2);
        float topNearY = near * (float) Math.sin(rowAngle + angle / 2);

        float bottomFarX = far * (float) Math.cos(rowAngle - angle / 2);
        float bottomFarY = far * (float) Math.sin(rowAngle - angle / 2);
        float bottomNearX = near * (float) Math.cos(rowAngle - angle / 2);
        float bottomNearY = near * (float) Math.sin(rowAngle - angle / 2);

        // The four-corner outline is used only for its bounding box, so the fill covers the whole
        // axis-aligned rectangle around the footprint.
        Path2D.Float path = new Path2D.Float(Path2D.WIND_EVEN_ODD, 4);
        path.moveTo(topFarX, topFarY);
        path.lineTo(topNearX, topNearY);
        path.lineTo(bottomNearX, bottomNearY);
        path.lineTo(bottomFarX, bottomFarY);
        path.closePath();
        Rectangle2D box = path.getBounds2D();
        // One cell of padding on each side means even a footprint inside a single cell fills a 3
        // by 3 block; fillRange skips indices outside the grid, so padding at the border does no
        // harm.
        grid.fillRange(grid.columnIndex((float) box.getMinX()) - 1,
                grid.columnIndex((float) box.getMaxX()) + 1,
                grid.rowIndex((float) box.getMinY()) - 1,
                grid.rowIndex((float) box.getMaxY()) + 1,
                val);
    }


}
