/*
 * Draws a range profile of the current ping as up to three line series and marks one chosen cell
 * with a domain and a range marker. recomputeTrend samples the current ping into a TrendOverlay
 * snapshot, and redraw applies that snapshot to the plot. showSelection and showPoint turn a
 * geographic or canvas point into a cell and move the markers to its range and value. The chart
 * panel is made lazily, on the first getPanel call.
 */
package no.torteno.profos.chart;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Optional;

import javax.swing.JComponent;

import no.torteno.grid.transform.OffsetSeries;
import no.torteno.grid.transform.ProfileUtils;
import no.torteno.omni.model.data.geometry.HitTester;
import no.torteno.profos.model.Cell;
import no.torteno.profos.model.Ping;
import no.torteno.school.detection.SchoolParameters;
import no.torteno.omni.node.PingCanvas;
import no.torteno.tools.axis.ChartUtil;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.math.ArrayMath;
import no.torteno.tools.swing.SwingListeners;
import no.torteno.tools.ui.Colors;
import no.torteno.tools.ui.GraphicsUtil;
import no.torteno.tools.ui.LazyView;

import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jspecify.annotations.Nullable;

final class ProfileChart {

    private final PingCanvas profosContext;
    private final SchoolParameters profileData;
    /**
     * Shared with ChartPanelHolder, which builds the chart around this plot.
     */
    final XYPlot plot = ChartUtil.createXYPlot("Range [m]", "Value [dB]");
    private final LazyView<ChartPanelHolder> panelHolder = new LazyView<>(
            () -> new ChartPanelHolder(this));
    private final ValueMarker domainMarker = new ValueMarker(Double.NaN, Color.DARK_GRAY,
            GraphicsUtil.THIN_STROKE);
    private final ValueMarker rangeMarker = new ValueMarker(Double.NaN, Color.DARK_GRAY,
            GraphicsUtil.THIN_STROKE);
    /**
     * Replaced, never changed in place: each recompute or reset assigns a new snapshot, and redraw
     * applies whichever one is current.
     */
    private TrendOverlay trendOverlay = new TrendOverlay();

    ProfileChart(PingCanvas profosApi, SchoolParameters profileData) {
        profosContext = profosApi;
        this.profileData = profileData;
        plot.addDomainMarker(domainMarker);
        plot.addRangeMarker(rangeMarker);
        plot.setDomainPannable(true);
        plot.setRangePannable(true);
        // Renderer indices match the dataset indices that TrendOverlay fills: 0 and 2 in red, 1 in
        // the trend colour.
        plot.setRenderer(0, createRenderer(Color.RED));
        plot.setRenderer(1, createRenderer(Colors.TREND));
        plot.setRenderer(2, createRenderer(Color.RED));
    }

    private static XYItemRenderer createRenderer(Color color) {
        StandardXYItemRenderer renderer = ChartUtil.createLineRenderer(2);
        renderer.setSeriesPaint(0, color);
        return renderer;
    }

    JComponent getPanel() {
        return panelHolder.get().getComponent();
    }

    void showSelection(Optional<GeoPoint> selection) {
        updateMarkers(this.toQuery(selection.orElse(null)));
    }

    /**
     * Null when there is no selection or the canvas has no hit tester, and updateMarkers then
     * clears both markers.
     */
    private @Nullable Cell toQuery(@Nullable GeoPoint selection) {
        if (selection == null) {
            return null;
        }
        HitTester hitTester = profosContext.getHitTester();
        if (hitTester == null) {
            return null;
        }
        return hitTester.cellAt(selection);
    }

    void showPoint(Point2D ping) {
        updateMarkers(profosContext.cellAt(ping));
    }

    /**
     * A null cell clears both markers, but a missing current ping leaves them where they were.
     */
    private void updateMarkers(@Nullable Cell point) {
        if (point == null) {
            clearMarkers();
            return;
        }
        Ping frame = profosContext.getCurrentPingNode();
        if (frame == null) {
            return;
        }
        // The domain marker sits at the range of the point's sample, the range marker at its value.
        domainMarker.setValue(frame.getFrame().toMeters(point.getSample()));
        rangeMarker.setValue(frame.getFrame().getFrameGrid().getValueAt(point));
    }

    void clearMarkers() {
        // NaN is the cleared state, the same value both markers start with.
        domainMarker.setValue(Double.NaN);
        rangeMarker.setValue(Double.NaN);
    }

    void resetTrend() {
        trendOverlay = new TrendOverlay();
        redraw();
    }

    void recomputeTrend() {
        Ping frame = profosContext.getCurrentPingNode();
        if (frame != null) {
            // The frame's meters per pixel becomes the step between samples along the range axis.
            float sampleInterval = frame.getFrame().getMetersPerPixel();
            // The range dependent trend the adaptive school filter grows above, from its first sample.
            OffsetSeries result = ProfileUtils.sample(frame,
                    profosContext.getTransducerSettings());
            float[] trend = SchoolParameters.SCALE.apply(result.getValues());
            // The threshold is added in place, so it runs on a copy and leaves trend as it is.
            float[] smoothed = trend.clone();
            ArrayMath.add(smoothed,
                    profileData.adaptiveThreshold.getFloat());
            // In argument order, the sample start offset is the window, the raw sampled values are
            // the trend, the scaled values are the smoothed series, and the scaled values plus the
            // threshold are the threshold series. For example, a scaled value of -60 with an
            // adaptive threshold of 6 gives -54 in the threshold series.
            trendOverlay = new TrendOverlay(result.getStart(), sampleInterval, result.getValues(), trend,
                    smoothed);
        } else {
            // With no current ping, the empty overlay clears all three datasets.
            trendOverlay = new TrendOverlay();
        }
        redraw();
    }

    private void redraw() {
        // The lambda reads trendOverlay when it runs, so the snapshot drawn is whichever one is
        // assigned at that moment.
        SwingListeners.onEdt(() -> trendOverlay.applyToPlot(plot)).changed();
    }

}
