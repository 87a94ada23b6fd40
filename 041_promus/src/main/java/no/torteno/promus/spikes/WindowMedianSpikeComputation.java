package no.torteno.promus.spikes;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SampleWindowComputation;
import no.torteno.korona.data.model.DataSet;
import no.torteno.promus.sector.PromusSectorConfig;
import no.torteno.tools.math.Statistics;

/**
 * This computation detects isolated sample spikes. It does so by comparing
 * each sample with the median of a region around it.
 * <p>
 * These criteria are implemented:
 * <ol>
 *   <li>The sample must be at least {@code spikeThreshold}.</li>
 *   <li>The spike must be more than {@code totalDelta} over the median, which
 *     is calculated over the entire search window</li>
 * </ol>
 */
final class WindowMedianSpikeComputation extends SampleWindowComputation {
    private final WindowMedianSpikeFilter filter;
    private final PromusSectorConfig pingData;
    private final int depthRadius;
    private final int horizontalRadius;
    private final int verticalRadius;
    /**
     * Buffer for the samples of the median window.
     */
    private final float[] window;

    WindowMedianSpikeComputation(
            WindowMedianSpikeFilter filter, ComputationContext context, DataSet data) {
        super(filter, context, data);
        this.filter = filter;
        pingData
            = requireDataConfig(PromusSectorConfig.class, "Not PROMUS data");

        // The horizontal width is applied to beams and the vertical width to fans. Both are radii,
        // clipped at the array edges.
        horizontalRadius = filter.windowMedianHorizontalSearchWidth.getIntValue();
        verticalRadius = filter.windowMedianVerticalSearchWidth.getIntValue();
        // With the defaults (0, 0, 10) the buffer holds 1 * 1 * 21 + 2 * 21 = 63 floats.
        depthRadius = filter.windowMedianSearchHeight.getIntValue();

        // One sample column per channel in the beam/fan window, plus the
        // columns of the neighbouring pings on either side
        window = new float
                [(2 * horizontalRadius + 1)
                *(2 * verticalRadius   + 1)
                *(2 * depthRadius      + 1)
                +2 * (2 * depthRadius  + 1)];
    }

    @Override
    protected void processSamples(
            int start, int end, int ping) {
        // Skipping depthRadius samples at both ends keeps every window column inside start..end.
        for (int sample = start + depthRadius;
                sample < end - depthRadius; ++sample) {
            filterSample(sample, ping);
        }
    }

    private void filterSample(int sample, int ping) {
        // Only filter fans within the configured range
        int fanForPing = pingData.getFan(ping + 1) + 1;
        if (!filter.validFanRange.getValue().contains(fanForPing)) {
            return;
        }

        float value = getSampleValue(ping, sample, 0);
        if (value < filter.spikeThreshold.getFloatValue()) {
            return;
        }
        float windowMedian = computeWindowMedian(sample, ping);
        if (isSpike(value, windowMedian)) {
            setSampleValue(ping, sample, filter.debug.getBooleanValue()
                ? 0
                : (windowMedian));
        }
    }

    /**
     * The median includes the candidate's own column, because the centre beam and fan fall inside
     * the loops below.
     */
    private float computeWindowMedian(int sample, int ping) {
        int numSamples = 0;
        float[] samples = window;
        int startSample = sample - depthRadius;
        int numInColumn = 2 * depthRadius + 1;
        // Columns from the neighbouring pings on either side
        for (int ping2 = 1; ping2 <= windowRadius(); ++ping2) {
            // Each call appends at numSamples and returns how many samples it added. Missing
            // neighbours just shorten the median input.
            numSamples += collectSamples(ping, startSample, -ping2,
                samples, numSamples, numInColumn);
            numSamples += collectSamples(ping, startSample, ping2,
                samples, numSamples, numInColumn);
        }

        // Columns from the surrounding beams and fans
        int centerBeam = pingData.getBeam(ping + 1);
        int centerFan = pingData.getFan(ping + 1);
        // Edge channels use a smaller window; the range is clipped, not wrapped.
        int left = Math.max(centerBeam - horizontalRadius, 0);
        int right = Math.min(centerBeam + horizontalRadius, pingData.getBeamCount() - 1);
        int bottom = Math.max(centerFan - verticalRadius, 0);
        int top = Math.min(centerFan + verticalRadius, pingData.getFanCount() - 1);

        for (int beam = left; beam <= right; ++beam) {
            for (int fan = bottom; fan <= top; ++fan) {
                int neighborHood = pingData.getChannel(beam, fan) - 1;
                numSamples += collectSamples(neighborHood, startSample, 0,
                    samples, numSamples, numInColumn);
            }
        }

        // Only the filled part is used, so values left over from earlier samples are ignored.
        return Statistics.median(samples, 0, numSamples);
    }

    /**
     * Must stay equal to the filter's neighbour-ping radius and to the two columns reserved in the
     * buffer.
     */
    private static int windowRadius() {
        return 1;
    }

    private boolean isSpike(float sample, float windowMedian) {
        // A strict comparison in dB. With the default 15 and a median of -75, a value of -60 is
        // kept and -59.9 is replaced.
        return sample > windowMedian + filter.totalDelta.getFloatValue();
    }
}
