/*
 * Fills a depth-by-athwartship grid from one fan of beams. Only echoes whose horizontal distance
 * from the boat lies within the start and stop distances are kept. gridSamples turns each beam's
 * angles and ranges into grid coordinates. Bottom detections are added as samples, and echo values
 * are accumulated into one cell or, with the footprint option, spread over every cell the beam's
 * width covers. A depth range editor sits beside the grid; it is created or re-clamped whenever
 * the grid is rebuilt, and start can fit its range to the stop distance.
 */
package no.torteno.promus.depthrange;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.echo.CountedRecord;
import no.torteno.promus.echo.EchoLine;
import no.torteno.promus.echo.EchoSegment;
import no.torteno.tools.MathUtils;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

/**
 * Grids a vertical section of the beams: only samples whose horizontal distance from the boat lies between
 * StartDistance and StopDistance are gridded, at their depth (grid x) and athwartship position (grid y).
 */
public class DepthSection extends GridderBase {

    /**
     * Start and stop bound h = r·cos(azimuth)·sin(elevation), inclusively, in both the detection
     * loop and fill; a start above the stop grids nothing.
     */
    public final FloatValueParameter startDistance = new FloatValueParameter(new ParameterName("StartDistance"),
            0, Unit.METRES, "The start distance from the boat for assigning values to this section");
    public final FloatValueParameter stopDistance = new FloatValueParameter(new ParameterName("StopDistance"),
            100, Unit.METRES, "The stop distance from the boat for assigning values to this section");
    /**
     * Read for every sample in fill, so it chooses per value between single-cell accumulation and
     * footprint filling.
     */
    public final BooleanParameter useFootprint = new BooleanParameter(new ParameterName("UseFootPrint"),
            false, "Check if the footprint should be used in the grid filling");
    /**
     * Converted to radians once per gridSamples call; half of it sets the footprint's width.
     */
    public final FloatValueParameter openingAngle = new FloatValueParameter(new ParameterName("OpeningAngle"),
            3, Unit.DEGREES, "The opening angle of the beams");
    /**
     * Only read in start, so a change takes effect at the next start.
     */
    public final BooleanParameter autoFitDepthRange = new BooleanParameter(new ParameterName("AutoFitDepthRange"),
            true, "Will auto-fit the depth range if checked");

    /**
     * Beside the grid, so not stacked; its values run from the right edge.
     */
    private DepthRangeEditor depthRange;

    /**
     * Makes sure the editor exists before createPanel, which uses depthRange without a null check.
     */
    public DepthSection() {
        rebuildGrid();
    }

    @Override
    protected boolean isReversed() {
        // The section's depth always runs on the log scale of the renderer.
        return true;
    }

    @Override
    protected boolean usesSingleFan() {
        return true;
    }

    @Override
    public JComponent createPanel() {
        final JComponent panel = new JPanel(new BorderLayout());
        // The grid's component fills the centre, and the east side gets only the editor's
        // preferred width.
        panel.add(renderer.createComponent(grid), BorderLayout.CENTER);
        final JComponent rangePanel = depthRange.createPanel();
        // Tall and narrow, because the editor sits on the east side of the grid.
        rangePanel.setPreferredSize(new Dimension(50, 500));
        panel.add(rangePanel, BorderLayout.EAST);
        return panel;
    }

    /**
     * After the grid is rebuilt, the editor's adjusters are clamped to [0, XDimension].
     */
    @Override
    protected void rebuildGrid() {
        // The base rebuild comes first, so the editor is given the rebuilt grid and the current
        // XDimension.
        super.rebuildGrid();
        if (depthRange != null) {
            depthRange.setGrid(grid);
            // Adjuster positions survive a rebuild but are clamped: with XDimension 100, an
            // adjuster at 150 moves to 100 and one at -5 moves to 0.
            depthRange.setMinAdjusterValue(MathUtils.clamp(depthRange.getMinAdjusterValue(), 0f, xDimension.getValue()));
            depthRange.setMaxAdjusterValue(MathUtils.clamp(depthRange.getMaxAdjusterValue(), 0f, xDimension.getValue()));
        } else {
            depthRange = new DepthRangeEditor(grid, 0, xDimension.getValue(), false, false);
        }
    }

    /**
     * With AutoFitDepthRange, the editor's range ends at the depth where beam 1 reaches StopDistance. Example: stop
     * 100, azimuth 0 and a beam 60 degrees from the vertical give 100 / tan(60) = 57.7.
     */
    @Override
    protected void start() {
        super.start();
        // The fit reads beam 1's angles from dataSource, so without a source the editor keeps its
        // range.
        if (dataSource != null && autoFitDepthRange.getValue()) {
            double theta = dataSource.getRowElevationRad(1);
            double alpha = -dataSource.getRowAngleRad(1);
            // Setting h = r·cos(alpha)·sin(theta) equal to stop gives r = stop /
            // (cos(alpha)·sin(theta)), and the limit is that range's depth coordinate
            // -r·cos(theta), negative like the grid's x. An elevation of 0 or an azimuth of 90
            // degrees divides by zero and gives an infinite or NaN limit.
            float limit = (float) (-stopDistance.getValue() * Math.cos(theta) / (Math.cos(alpha) * Math.sin(theta)));
            depthRange.setGrid(grid);
            depthRange.setMaxValue(limit);
        }
    }

    @Override
    protected void gridSamples(final List<ChannelData> samples, final List<CountedRecord> cellSamples) {
        final float opening = (float) Math.toRadians(openingAngle.getValue());
        // Example: an opening of 3 degrees gives sin(1.5 degrees), about 0.026.
        final double tanHalfDelta = Math.sin(opening * 0.5f);

        // Detections are counted in their cell, when they lie in the section.
        for (CountedRecord rec : cellSamples) {
            // The record's value serves as the beam index and its depth as the range along that
            // beam, so detections go through the same angle lookup as the echoes.
            final int idx = rec.getValue();
            final double alpha = -dataSource.getRowAngleRad(idx);
            final double theta = dataSource.getRowElevationRad(idx);
            final float range = rec.getDepth();
            final double h = range * (Math.cos(alpha) * Math.sin(theta));
            if (h < startDistance.getValue() || h > stopDistance.getValue()) {
                continue;
            }
            // Detections go through addSample rather than accumulate; x is the negated vertical
            // depth and y the athwartship offset.
            grid.addSample((float) (-range * Math.cos(theta)), (float) (range * Math.sin(theta) * Math.sin(alpha)));
        }

        for (ChannelData sample : samples) {
            // Null entries are skipped, so a missing beam leaves the grid unchanged.
            if (sample == null) {
                continue;
            }
            final int idx = sample.getChannel();
            final float startOffset = sample.getRangeAt(0);
            final double alpha = -dataSource.getRowAngleRad(idx);
            final double theta = dataSource.getRowElevationRad(idx);
            final float cosTheta = (float) Math.cos(theta);
            final float sinTheta = (float) Math.sin(theta);
            final float deltaY = sample.getSampleDistance();
            // Echo lines are handled through their segments only; the continue below keeps them
            // from also going through getValues.
            if (sample instanceof EchoLine line) {
                for (EchoSegment segment : line.getSegments()) {
                    // The segment offset counts samples, so it is scaled by the spacing to give a range.
                    final float yOffset = deltaY * segment.getOffset();
                    final float[] values = segment.getFloats();
                    for (int i = 0; i < values.length; i++) {
                        // Example: a first-sample range of 2, a spacing of 0.5, a segment offset
                        // of 4 and i = 1 give 2 + 2 + 0.5 = 4.5.
                        fill(startOffset + yOffset + deltaY * i, (float) alpha, cosTheta, sinTheta, tanHalfDelta, values[i]);
                    }
                }
                continue;
            }
            final float[] values = sample.getValues();
            // Plain channels are contiguous: sample i lies at the first sample's range plus i
            // times the spacing.
            for (int i = 0; i < values.length; i++) {
                fill(startOffset + deltaY * i, (float) alpha, cosTheta, sinTheta, tanHalfDelta, values[i]);
            }
        }
    }

    /**
     * Puts a value at range r of a beam into its cell, or with the footprint over the cells its beam width covers
     * (an approximate quad, index ends inclusive).
     */
    private void fill(float r, float phi, double cosTheta, double sinTheta, double tanHalfDelta, float value) {
        final double cosPhi = Math.cos(phi);
        final double h = r * (cosPhi * sinTheta);
        // Both ends are inclusive. With start 0 and stop 100, r = 50 at an elevation of 60 degrees
        // and azimuth 0 gives h = 43.3, so it is kept and lands at x = -25, y = 0.
        if (h < startDistance.getValue() || h > stopDistance.getValue()) {
            return;
        }
        final float x = (float) (-r * cosTheta);
        final float y = (float) (r * sinTheta * Math.sin(phi));
        if (!useFootprint.getValue()) {
            // Without the footprint, the value goes only to the cell at (x, y).
            grid.accumulate(x, y, value);
            return;
        }
        // Example: r 100 with an opening of 3 degrees gives a half-width of about 2.6.
        final float halfWidth = (float) (r * tanHalfDelta);
        // The half-width is stretched by 1/sin(theta) along depth and by 1/cos(phi) across. With
        // sin(theta) 0.5 and phi 0, a half-width of 2.6 gives ddx 5.2 and ddy 2.6; a small
        // sin(theta) or cos(phi) widens the rectangle sharply.
        final float ddx = (float) (halfWidth / sinTheta);
        final float ddy = (float) (halfWidth / cosPhi);
        // The corners are turned into cell indices before filling, so the rectangle snaps to whole
        // cells.
        grid.fillRange(grid.columnIndex(x - ddx), grid.columnIndex(x + ddx),
                grid.rowIndex(y - ddy), grid.rowIndex(y + ddy), value);
    }
}
