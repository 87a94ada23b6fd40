/*
 * Holds one snapshot of three profile series, plus the sample spacing and start offset, and writes
 * it to a plot as datasets 0 to 2 with a padded value axis. An overlay whose sample interval is
 * not positive stands for no data and clears the plot instead. The arrays are kept by reference,
 * so callers must leave them unchanged afterwards.
 */
package no.torteno.profos.chart;

import no.torteno.tools.MathUtils;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.range.FloatRangeBuilder;

import org.jfree.chart.plot.XYPlot;

final class TrendOverlay {

    private final int smoothingWindow;
    private final float sampleInterval;
    private final float[] trend;
    private final float[] smoothed;
    private final float[] threshold;
    /**
     * Spans the smoothed and threshold arrays only; the trend array does not widen the value axis.
     */
    private final FloatInterval range;

    TrendOverlay() {
        // empty trend
        this.smoothingWindow = 0;
        this.sampleInterval = 0;
        this.trend = MathUtils.EMPTY_FLOATS;
        this.smoothed = MathUtils.EMPTY_FLOATS;
        this.threshold = MathUtils.EMPTY_FLOATS;
        this.range = FloatInterval.EMPTY;
    }

    TrendOverlay(
            int smoothingWindow,
            float sampleInterval,
            float[] trend,
            float[] smoothed,
            float[] threshold) {
        this.smoothingWindow = smoothingWindow;
        this.sampleInterval = sampleInterval;
        this.trend = trend;
        this.smoothed = smoothed;
        this.threshold = threshold;
        FloatRangeBuilder builder = new FloatRangeBuilder();
        builder.includeAll(this.smoothed);
        builder.includeAll(this.threshold);
        this.range = builder.toInterval();
    }

    void applyToPlot(XYPlot plot) {
        // A zero interval, as set by the empty constructor, takes the clearing branch.
        if (sampleInterval > 0) {
            // Start offset in meters: a window of 5 samples at 0.2 m each gives 1.0 m.
            float samplingWindow = smoothingWindow * sampleInterval;
            plot.setDataset(0,
                    new no.torteno.tools.axis.SteppedDataset("Smoothed trend", smoothed, samplingWindow, sampleInterval));
            plot.setDataset(1,
                    new no.torteno.tools.axis.SteppedDataset("Trend", trend, samplingWindow, sampleInterval));
            plot.setDataset(2,
                    new no.torteno.tools.axis.SteppedDataset("Threshold", threshold, samplingWindow, sampleInterval));
            // Pads the value axis 10 below and 15 above the data, so a range of -70 to -40 becomes
            // -80 to -25.
            plot.getRangeAxis().setRange(range.lo - 10, range.hi + 15);
        } else {
            plot.setDataset(0, null);
            plot.setDataset(1, null);
            plot.setDataset(2, null);
            // The empty plot gets a fixed 0 to 1 value axis rather than one taken from
            // FloatInterval.EMPTY.
            plot.getRangeAxis().setRange(0, 1);
        }
    }

}
