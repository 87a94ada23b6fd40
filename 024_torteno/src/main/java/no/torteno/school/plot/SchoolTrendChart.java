/*
 * Plots, for one map view, the sample values of the current sweep window against range as a raw
 * trend, a smoothed trend and a threshold curve, with two markers for a hovered sample. refresh
 * builds an immutable TrendData from the view's sweep and the smoother's offset, reset replaces it
 * with empty data, and both hand the drawing to a delayed Swing task. Markers are set from a mouse
 * pixel through onMouseMoved or from a geographic position through updateMouseover, and are
 * cleared by setting them to NaN.
 */
package no.torteno.school.plot;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Optional;

import javax.swing.JComponent;

import no.torteno.school.core.sonar.ProfilePoint;
import no.torteno.school.core.sonar.Sample;
import no.torteno.school.core.sonar.SeriesData;
import no.torteno.school.core.sonar.geo.PositionRecord;
import no.torteno.school.core.sonar.geo.SampleWindow;
import no.torteno.school.core.sonar.geo.SampleWindowFactory;
import no.torteno.school.detection.smoothing.SmoothingProcessor;
import no.torteno.omni.node.AbstractMapView;
import no.torteno.tools.math.ArrayMath;
import no.torteno.tools.plot.PlotUtils;
import no.torteno.tools.swing.ColorUtils;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.SwingDelayer;
import no.torteno.tools.swing.ViewHolder;
import no.privenix.lsss.api.util.GeoPoint;

import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jspecify.annotations.Nullable;

final class SchoolTrendChart {

	private final AbstractMapView context;
	private final SmoothingProcessor smoother;
	final XYPlot plot = PlotUtils.newXYPlot("Range [m]", "Value [dB]");
	private final ViewHolder<ChartView> viewHolder = new ViewHolder<>(() -> new ChartView(this));
	/**
	 * NaN is the cleared value for both markers.
	 */
	private final ValueMarker domainMarker = new ValueMarker(Double.NaN, Color.DARK_GRAY, GuiUtils.STROKE_1);
	private final ValueMarker rangeMarker = new ValueMarker(Double.NaN, Color.DARK_GRAY, GuiUtils.STROKE_1);
	private TrendData trendData = new TrendData();

	SchoolTrendChart(AbstractMapView context, SmoothingProcessor smoother) {
		this.context = context;
		this.smoother = smoother;
		plot.addDomainMarker(domainMarker);
		plot.addRangeMarker(rangeMarker);
		plot.setDomainPannable(true);
		plot.setRangePannable(true);
		// Renderer indices match the dataset indices used in TrendData.updatePlot: 0 is the
		// smoothed trend (red), 1 the raw trend (light blue), 2 the threshold (red).
		plot.setRenderer(0, newRenderer(Color.RED));
		plot.setRenderer(1, newRenderer(ColorUtils.LIGHTBLUE));
		plot.setRenderer(2, newRenderer(Color.RED));
	}

	private static XYItemRenderer newRenderer(Color color) {
		StandardXYItemRenderer renderer = PlotUtils.newStandardXYItemRenderer(2);
		renderer.setSeriesPaint(0, color);
		return renderer;
	}

	JComponent getComponent() {
		return viewHolder.getComponent();
	}

	void updateMouseover(Optional<GeoPoint> geoPos) {
		showSample(findSample(geoPos.orElse(null)));
	}

	/**
	 * A null position or a view without a transformer yields null, and showSample then clears the
	 * markers.
	 */
	private @Nullable ProfilePoint findSample(@Nullable GeoPoint geoPos) {
		if (geoPos == null) {
			return null;
		}
		PositionRecord posRecord = context.getTransformer();
		if (posRecord == null) {
			return null;
		}
		return posRecord.find(geoPos);
	}

	void onMouseMoved(Point2D pixelPos) {
		showSample(context.getSampleAt(pixelPos));
	}

	private void showSample(@Nullable ProfilePoint sample) {
		// No sample clears the markers, but a missing sweep leaves them where they were.
		if (sample == null) {
			clearMarkers();
			return;
		}

		Sample nsc = context.getSweep();
		if (nsc == null) {
			return;
		}

		SeriesData sd = nsc.getSeries();
		// The domain marker goes to the series value at the sample's range, and the range marker
		// to the sample's level in decibels.
		domainMarker.setValue(sd.getValueAt(sample.getRange()));
		rangeMarker.setValue(sd.getScale().toDecibels(sample));
	}

	void clearMarkers() {
		domainMarker.setValue(Double.NaN);
		rangeMarker.setValue(Double.NaN);
	}

	void reset() {
		this.trendData = new TrendData();
		scheduleRedraw();
	}

	void refresh() {
		Sample sweep = context.getSweep();
		if (sweep != null) {
			// The series interval becomes the x step of every curve.
			float step = sweep.getSeries().getInterval();
			SampleWindow window = SampleWindowFactory.create(sweep, context.getParams());
			float[] trend = window.getValues();
			float[] smoothed = SmoothingProcessor.Smoother.smooth(trend);
			// The threshold is built on a clone so that adding the offset leaves the smoothed
			// curve unchanged; for example, smoothed -60 dB with offset 3 gives a threshold of -57
			// dB.
			float[] threshold = smoothed.clone();
			ArrayMath.add(threshold, smoother.offsetSetting.getFloatValue());
			this.trendData = new TrendData(window.getStartIndex(), step, window.getValues(), smoothed, threshold);
		} else {
			this.trendData = new TrendData();
		}
		scheduleRedraw();
	}

	private void scheduleRedraw() {
		// The lambda reads trendData when it runs, so the newest data is drawn; the delayed task
		// is registered under this chart.
		SwingDelayer.invokeLater(this, () -> trendData.updatePlot(plot));
	}
}
