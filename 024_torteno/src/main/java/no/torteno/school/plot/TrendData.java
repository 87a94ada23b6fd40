/*
 * Immutable snapshot of one trend plot: the start index and x step of the curves, the three value
 * arrays, and the value range of the smoothed and threshold curves, which it pushes into an XYPlot
 * as datasets 0 to 2.
 */
package no.torteno.school.plot;

import no.torteno.tools.Utils;
import no.torteno.tools.plot.ArrayDataset;
import no.torteno.tools.range.FloatRange;
import no.torteno.tools.range.FloatRangeBuilder;

import org.jfree.chart.plot.XYPlot;

final class TrendData {

	private final int offset;
	private final float step;
	private final float[] trend;
	private final float[] smoothed;
	private final float[] threshold;
	private final FloatRange range;

	/**
	 * Empty data has step 0, which makes updatePlot clear all three datasets.
	 */
	TrendData() {
		this.offset = 0;
		this.step = 0;
		this.trend = Utils.EMPTY_FLOAT_ARRAY;
		this.smoothed = Utils.EMPTY_FLOAT_ARRAY;
		this.threshold = Utils.EMPTY_FLOAT_ARRAY;
		this.range = FloatRange.EMPTY_RANGE;
	}

	TrendData(int offset, float step, float[] trend, float[] smoothed,
			float[] threshold) {
		this.offset = offset;
		this.step = step;
		this.trend = trend;
		this.smoothed = smoothed;
		this.threshold = threshold;
		// The range spans only the smoothed and threshold curves, not the raw trend.
		FloatRangeBuilder builder = new FloatRangeBuilder();
		builder.expand(smoothed);
		builder.expand(threshold);
		this.range = builder.toFloatRange();
	}

	void updatePlot(XYPlot plot) {
		if (step > 0) {
			// Curves start at offset times step on the x axis; offset 40 with step 0.5 starts at
			// 20.
			float offsetMax = offset * step;
			plot.setDataset(0, new ArrayDataset("Smoothed trend", smoothed, offsetMax, step));
			plot.setDataset(1, new ArrayDataset("Trend", trend, offsetMax, step));
			plot.setDataset(2, new ArrayDataset("Threshold", threshold, offsetMax, step));
			// The axis is padded by 10 below and 15 above, so a range of -70 to -50 is shown as
			// -80 to -35.
			plot.getRangeAxis().setRange(range.min() - 10, range.max() + 15);
		} else {
			plot.setDataset(0, null);
			plot.setDataset(1, null);
			plot.setDataset(2, null);
			plot.getRangeAxis().setRange(0, 1);
		}
	}
}
