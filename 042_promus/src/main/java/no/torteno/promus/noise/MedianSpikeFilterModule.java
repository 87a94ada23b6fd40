/*
 * Replaces spike samples with a local median. For each sample far enough from the range ends,
 * filterSample skips values below spikeThreshold. Otherwise computeWindowMedian fills a shared
 * buffer from this beam and from the beams around it in the column/row grid. The sample is
 * overwritten when it exceeds that median plus totalDelta. start() must run first, because it
 * fetches the EchoConfiguration grid and sizes the buffer.
 */
package no.torteno.promus.noise;

import no.torteno.korona.computation.BeamSampleFilter;
import no.torteno.korona.computation.ComputationException;
import no.torteno.korona.computation.FilterMode;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.tools.math.Medians;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.Validators;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

/**
 *
 * As the name implies, spikes in the "noise" in the echogram are filtered based
 * on a comparison with the median over a specified window around each candidate
 * sample.
 *
 */
public class MedianSpikeFilterModule extends BeamSampleFilter {

    /**
     * Passed to the superclass, and also bounds the ±i copies in computeWindowMedian. With 1,
     * there is one pair of copies.
     */
    private static final int radius = 1;

    /**
     * Parameters
     */
    public final FloatValueParameter spikeThreshold = new FloatValueParameter(new ParameterName("SpikeThreshold"), -120, Unit.DECIBELS, "The sample to be removed must have a value higher than this value");
    public final FloatValueParameter totalDelta = new FloatValueParameter(new ParameterName("TotalDelta"), 15, Unit.DECIBELS, "Spike candidate if center value > median + TotalDelta", Validators.atLeast(0f));
    public final IntParameter windowMedianSearchHeight = new IntParameter(new ParameterName("WindowMedianSearchHeight"), 10, Unit.COUNT, "Height in samples (range along beam) of window median search", Validators.atLeast(0));
    public final IntParameter windowMedianHorizontalSearchWidth = new IntParameter(new ParameterName("WindowMedianHorizontalSearchWidth"), 0, Unit.COUNT, "Horizontal width of window median search", Validators.atLeast(0));
    public final IntParameter windowMedianVerticalSearchWidth = new IntParameter(new ParameterName("WindowMedianVerticalSearchWidth"), 0, Unit.COUNT, "Vertical width of window median search", Validators.atLeast(0));
    public final BooleanParameter debug = new BooleanParameter(new ParameterName("Debug"), false, "Sets value to 0 where spikes are detected");
    /**
     * Variables
     */
    private EchoConfiguration con1Datagram;
    /**
     * The parameter values are used as half extents, so a window spans 2·h+1. For example, a
     * height of 10 covers 21 samples.
     */
    private int halfHeight;
    private int halfHorizontalWidth;
    private int halfVerticalWidth;
    /**
     * Buffer for comparison values
     */
    private float[] valueBuffer;

    public MedianSpikeFilterModule() {
        super(radius, FilterMode.STANDARD, false);
    }

    @Override
    protected void start() {
        con1Datagram = getDataContext().getSetup().getComponent(EchoConfiguration.class);
        if (con1Datagram == null) {
            throw new ComputationException(this, "No CON1 datagram");
        }
        halfHorizontalWidth = windowMedianHorizontalSearchWidth.getInt();
        halfVerticalWidth = windowMedianVerticalSearchWidth.getInt();
        halfHeight = windowMedianSearchHeight.getInt();
        // The full grid-by-height block plus two extra strips, one per ±i copy at radius 1. With
        // the defaults 0, 0 and 10, this is 1·1·21 + 2·21 = 63.
        valueBuffer = new float[(2 * halfHorizontalWidth + 1) * (2 * halfVerticalWidth + 1) * (2 * halfHeight + 1) + 2 * (2 * halfHeight + 1)];
    }

    @Override
    protected void filterRange(int first, int last, int beam) {
        // The bounds keep each window inside [first, last). For example, first 0, last 100 and
        // height 10 give s from 10 to 89, and the window at 89 covers 79 to 99.
        for (int s = first + halfHeight; s < last - halfHeight; s++) {
            filterSample(s, beam);
        }
    }

    private void filterSample(int s, int beam) {
        // Assume the beam is valid
        float v = getValue(beam, s, 0);
        // Samples below the threshold are left unchanged and cost no median computation.
        if (v < spikeThreshold.getValue()) {
            return;
        }

        float med = computeWindowMedian(s, beam);
        if (isSpike(v, med)) {
            // In debug mode, detected spikes become 0 instead of the median, which makes them
            // visible.
            setValue(beam, s, debug.getValue() ? 0 : med);
        }
    }

    private float computeWindowMedian(int s, int beam) {
        int p = 0;
        float[] values = valueBuffer;
        // Vertical around candidate sample
        {
            int offset = s - halfHeight;
            int len = 2 * halfHeight + 1;
            for (int i = 1; i <= radius; i++) {
                p += copyValues(beam, offset, -i, values, p, len);
                p += copyValues(beam, offset, i, values, p, len);
            }
        }
        // The grid methods take 1-based beam numbers, hence beam + 1 here and toIndex(i, j) - 1
        // below.
        int column = con1Datagram.columnOf(beam + 1);
        int row = con1Datagram.rowOf(beam + 1);
        // Clamping to the sector and row limits shrinks the window at grid edges. The candidate
        // beam itself is always inside the window.
        int columnLow = Math.max(column - halfHorizontalWidth, 0);
        int columnHigh = Math.min(column + halfHorizontalWidth, con1Datagram.getSectorSize() - 1);
        int rowLow = Math.max(row - halfVerticalWidth, 0);
        int rowHigh = Math.min(row + halfVerticalWidth, con1Datagram.getRowCount() - 1);
        // 2D around candidate sample
        int offset = s - halfHeight;
        int len = 2 * halfHeight + 1;
        for (int i = columnLow; i <= columnHigh; i++) {
            for (int j = rowLow; j <= rowHigh; j++) {
                p += copyValues(con1Datagram.toIndex(i, j) - 1, offset, 0, values, p, len);
            }
        }
        // Only the first p entries are used, since clamped windows fill less of the buffer than
        // its size.
        return Medians.medianRange(values, 0, p);
    }

    private boolean isSpike(float v, float med) {
        // The test is strict. With a median of -70 and a delta of 15, -54 is a spike but -55 is
        // not.
        return v > med + totalDelta.getValue();
    }

}
