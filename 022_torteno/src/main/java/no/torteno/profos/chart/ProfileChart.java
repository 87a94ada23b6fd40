package no.torteno.profos.chart;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Optional;

import javax.swing.JComponent;

import no.torteno.echo.data.ping.Axes;
import no.torteno.echo.data.ping.Frame;
import no.torteno.profos.model.Cell;
import no.torteno.echo.data.ping.profile.HitTester;
import no.torteno.echo.data.ping.profile.ProfileResult;
import no.torteno.echo.data.ping.profile.Profiles;
import no.torteno.school.detection.SchoolParameters;
import no.torteno.omni.node.PingCanvas;
import no.torteno.tools.axis.ChartUtil;
import no.torteno.tools.math.Smoothing;
import no.torteno.tools.selection.Selection;
import no.torteno.tools.ui.Colors;
import no.torteno.tools.ui.LazyView;
import no.torteno.tools.swing.Strokes;
import no.torteno.tools.swing.SwingTasks;

import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jspecify.annotations.Nullable;

final class ProfileChart {

    private final PingCanvas profosContext;
    private final SchoolParameters profileData;
    /**
     * Shared with ChartPanelHolder, so redraws here show in its panel.
     */
    final XYPlot plot = ChartUtil.createXYPlot("Range [m]", "Value [dB]");
    private final LazyView<ChartPanelHolder> panelHolder = new LazyView<>(
            () -> new ChartPanelHolder(this));
    /**
     * Markers start at NaN, the value clearMarkers also uses for "no marker".
     */
    private final ValueMarker domainMarker = new ValueMarker(Double.NaN, Color.DARK_GRAY,
            Strokes.MARKER);
    private final ValueMarker rangeMarker = new ValueMarker(Double.NaN, Color.DARK_GRAY,
            Strokes.MARKER);
    private TrendOverlay trendOverlay = new TrendOverlay();

    ProfileChart(PingCanvas profosApi, SchoolParameters profileData) {
        profosContext = profosApi;
        this.profileData = profileData;
        plot.addDomainMarker(domainMarker);
        plot.addRangeMarker(rangeMarker);
        plot.setDomainPannable(true);
        plot.setRangePannable(true);
        // Renderer indices 0 to 2 pair with the dataset indices set by TrendOverlay.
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

    void showSelection(Optional<Selection> selection) {
        updateMarkers(this.toQuery(selection.orElse(null)));
    }

    /**
     * Returns null when there is no selection or the canvas has no hit tester, which clears the
     * markers.
     */
    private @Nullable Cell toQuery(@Nullable Selection selection) {
        if (selection == null) {
            return null;
        }
        HitTester hitTester = profosContext.getHitTester();
        if (hitTester == null) {
            return null;
        }
        return hitTester.hitTest(selection);
    }

    void showPoint(Point2D ping) {
        updateMarkers(profosContext.queryAt(ping));
    }

    private void updateMarkers(@Nullable Cell point) {
        // No point clears the markers; no current frame leaves them as they were.
        if (point == null) {
            clearMarkers();
            return;
        }
        Frame frame = profosContext.getCurrentPingNode();
        if (frame == null) {
            return;
        }
        Axes axes = frame.getAxes();
        // The domain marker sits at the range of the point's row, the range marker at its value.
        domainMarker.setValue(axes.toRange(point.getRow()));
        rangeMarker.setValue(axes.getValueAxis().toValue(point));
    }

    void clearMarkers() {
        domainMarker.setValue(Double.NaN);
        rangeMarker.setValue(Double.NaN);
    }

    void resetTrend() {
        trendOverlay = new TrendOverlay();
        redraw();
    }

    /**
     * Computes on the calling thread; only the plot update goes to the EDT.
     */
    void recomputeTrend() {
        Frame frame = profosContext.getCurrentPingNode();
        if (frame != null) {
            float sampleInterval = frame.getAxes().getStep();
            ProfileResult result = Profiles.compute(frame,
                    profosContext.getAnalysis());
            float[] trend = SchoolParameters.SCALE.apply(result.getValues());
            // Smoothing works in place, so it runs on a copy and leaves trend unsmoothed.
            float[] smoothed = trend.clone();
            Smoothing.smooth(smoothed,
                    profileData.adaptiveThreshold.getWindow());
            trendOverlay = new TrendOverlay(result.getWindow(), sampleInterval, result.getValues(), trend,
                    smoothed);
        } else {
            // Without a current frame the chart shows the empty overlay.
            trendOverlay = new TrendOverlay();
        }
        redraw();
    }

    private void redraw() {
        // Swing and the chart must only be touched on the EDT.
        SwingTasks.runOnEdt(this, () -> trendOverlay.applyToPlot(plot));
    }

}
