/*
 * Shows trend curves and pointer markers for one polar plot. reload reads the plot's current
 * sample, builds a raw profile, smooths it and derives a threshold curve from a copy, then posts
 * the result to the Swing queue to draw; reset draws empty data instead. Selection and pointer
 * events resolve to a cell whose range and value the two marker lines show.
 */
package no.torteno.trend;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Optional;

import javax.swing.JComponent;

import no.torteno.profos.model.ping.AttributeValue;
import no.torteno.profos.model.ping.Axes;
import no.torteno.profos.model.ping.PingSample;
import no.torteno.profos.model.ping.profile.EntryFactory;
import no.torteno.profos.model.ping.profile.Layer;
import no.torteno.profos.model.ping.profile.TrendProfile;
import no.torteno.plot.polar.PolarPlot;
import no.torteno.profos.school.grow.GrowParameters;
import no.torteno.tools.chart.Charts;
import no.torteno.tools.graph.Node;
import no.torteno.tools.math.ArrayMath;
import no.torteno.tools.swing.Colors;
import no.torteno.tools.swing.LazyComponent;
import no.torteno.tools.swing.Strokes;
import no.torteno.tools.swing.SwingQueue;

import org.jetbrains.annotations.Nullable;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;

/** Displays the trend of the data shown by a plot. */
class TrendChart {
	private final PolarPlot source;
	private final GrowParameters profile;
	final XYPlot plot = Charts.createPlot("Range [m]", "Value [dB]");
	private final LazyComponent<TrendChartPanel> panel;
	/**
	 * Both markers start at NaN, the same value clearMarkers uses to hide them.
	 */
	private final ValueMarker depthMarker = new ValueMarker(Double.NaN, Color.DARK_GRAY, Strokes.MARKER);
	private final ValueMarker valueMarker = new ValueMarker(Double.NaN, Color.DARK_GRAY, Strokes.MARKER);

	/**
	 * Replaced as a whole on each reset or reload, and read only inside the posted plotting task.
	 */
	private TrendData trendData = new TrendData();

	/** Displays data from the given source. */
	TrendChart(final PolarPlot plot, final GrowParameters data) {
		panel = new LazyComponent<>(() -> new TrendChartPanel(this));
		source = plot;
		profile = data;

		this.plot.addDomainMarker(depthMarker);
		this.plot.addRangeMarker(valueMarker);
		// Renderers 0, 1 and 2 pair with the smoothed, raw and threshold datasets that TrendData
		// puts at the same indexes.
		this.plot.setRenderer(0, Charts.createRenderer(Color.RED));
		this.plot.setRenderer(1, Charts.createRenderer(Colors.TREND_LINE));
		this.plot.setRenderer(2, Charts.createRenderer(Color.RED));
	}

	JComponent getComponent() {
		return panel.getComponent();
	}

	void onSelected(final Optional<Node> flat) {
		showMarkers(valueFor(flat.orElse(null)));
	}

	/**
	 * Returns null when nothing is selected or the plot has no pick layer, which makes showMarkers
	 * clear the lines.
	 */
	@Nullable
	private AttributeValue valueFor(@Nullable final Node node) {
		if (node == null) {
			return null;
		}
		final Layer index = source.getPickLayer();
		if (index == null) {
			return null;
		}
		return index.find(node);
	}

	void onPointer(final Point2D point) {
		showMarkers(source.findPick(point));
	}

	/**
	 * A null value hides both markers, but missing sample data returns early and leaves the
	 * previous markers in place.
	 */
	private void showMarkers(@Nullable final AttributeValue value) {
		if (value == null) {
			clearMarkers();
			return;
		}
		final PingSample data = source.getData();
		if (data == null) {
			return;
		}
		final Axes axes = data.getAxes();
		depthMarker.setValue(axes.rangeOf(value.getY()));
		valueMarker.setValue(axes.getValues().valueAt(value));
	}

	void clearMarkers() {
		depthMarker.setValue(Double.NaN);
		valueMarker.setValue(Double.NaN);
	}

	void reset() {
		trendData = new TrendData();
		refreshPlot();
	}

	void reload() {
		final PingSample data = source.getData();
		if (data != null) {
			final float spacing = data.getAxes().getSpacing();
			final TrendProfile raw = EntryFactory.create(data, source.getDataset());
			final float[] trend = GrowParameters.SMOOTHER.smooth(raw.getValues());
			// Cloning keeps the smoothed array unchanged while the copy is adjusted by the current
			// threshold setting.
			final float[] threshold = trend.clone();
			ArrayMath.add(threshold, profile.threshold.get());
			final int size = raw.getWindowSize();
			trendData = new TrendData(size, spacing, raw.getValues(), trend, threshold);
		}
		else {
			trendData = new TrendData();
		}
		refreshPlot();
	}

	private void refreshPlot() {
		SwingQueue.post(this, () -> trendData.plotTrend(plot));
	}
}
