/*
 * Holds one fixed set of trend arrays and their value bounds, and pushes them into datasets 0 to 2
 * of a plot.
 */
package no.torteno.trend;

import no.torteno.tools.ArrayConstants;
import no.torteno.tools.chart.ArrayDataset;
import no.torteno.tools.range.Range;
import no.torteno.tools.range.RangeBuilder;

import org.jfree.chart.plot.XYPlot;

/** Trend results prepared for plotting. */
class TrendData {
	private final int windowSize;
	private final float spacing;
	private final float[] trend;
	private final float[] smoothed;
	private final float[] threshold;
	private final Range range;

	/** Result when there is no data. */
	TrendData() {
		windowSize = 0;
		spacing = Float.NaN;
		trend = ArrayConstants.EMPTY_FLOAT_ARRAY;
		smoothed = ArrayConstants.EMPTY_FLOAT_ARRAY;
		threshold = ArrayConstants.EMPTY_FLOAT_ARRAY;
		range = Range.EMPTY;
	}

	/** Records the final data for plotting later. */
	TrendData(final int size, final float spacing, final float[] chart, final float[] trend, final float[] limit) {
		windowSize = size;
		this.spacing = spacing;
		// The raw profile arrives as chart and is stored as trend; the smoothed curve arrives as
		// trend.
		this.trend = chart;
		this.smoothed = trend;
		this.threshold = limit;

		// Bounds come from the smoothed and threshold curves only, so raw points may lie off the
		// visible axis.
		final RangeBuilder fill = new RangeBuilder();
		fill.add(smoothed);
		fill.add(threshold);
		range = fill.build();
	}

	/** Displays the precomputed data. */
	void plotTrend(final XYPlot plot) {
		// Each dataset gets windowSize * spacing, for example 5 * 0.2 = 1.0, followed by the
		// spacing itself.
		final float windowLen = windowSize * spacing;
		plot.setDataset(0, new ArrayDataset(
			"Smoothed trend", smoothed, windowLen, spacing));
		plot.setDataset(1, new ArrayDataset(
			"Trend", trend, windowLen, spacing));
		plot.setDataset(2, new ArrayDataset(
			"Threshold", threshold, windowLen, spacing));

		// Pads the axis 10 below and 15 above, so bounds -70 to -40 become -80 to -25.
		plot.getRangeAxis().setRange(range.min - 10f, range.max + 15f);
	}
}
