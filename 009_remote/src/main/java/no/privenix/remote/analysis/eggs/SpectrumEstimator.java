package no.privenix.remote.analysis.eggs;

import java.util.Arrays;

import no.torteno.korona.computation.broadband.BroadbandSvByFrequency;
import no.torteno.korona.data.ping.items.channel.BroadbandData;
import no.torteno.tools.math.ArrayMath;
import no.torteno.tools.math.OnlineAverageAndVariance;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.range.Span;

import org.jetbrains.annotations.Nullable;

/**
 * Averages a fixed-length depth profile across pings; the window and bin count are fixed on the
 * first update and kept for the life of the instance.
 */
class SpectrumEstimator {

    // We resample the data into bins of this depth range
    private static final float DEPTH_STEP = 5000.f;
    // Fraction of the sounder depth range that is included in the estimator
    private static final float BAND_FRACTION = 0.05f;

    // The absolute depth we started buffering samples at
    private float startDepth;
    @Nullable private OnlineAverageAndVariance profile;
    @Nullable private FloatInterval depthWindow;
    // How many bins to resample data into
    private int binCount;


    void update(BroadbandData ping, FloatInterval range) {
        if (profile == null || depthWindow == null) {
            depthWindow = ping.getFrequencyRange();
            // The window comes from the first ping only; later pings are sampled into the same
            // window.
            depthWindow = depthWindow.shrinkByFraction(BAND_FRACTION);
            startDepth = depthWindow.lo;
            // For example, a depthWindow.width() of 20000 gives round(4) + 1 = 5 bins.
            binCount = Math.round(depthWindow.width() / DEPTH_STEP) + 1;
            profile = new OnlineAverageAndVariance(binCount);
        }

        BroadbandSvByFrequency depthCalculator = new BroadbandSvByFrequency(ping);
        FloatInterval sampledDepths = depthCalculator.getFrequencyRange();
        float[] cachedData = depthCalculator.calculate(range);

        // Compute the indices of the data we want to use for the spectrum estimator
        Span<Integer> depthRange = BroadbandSvByFrequency.indexRange(depthWindow, sampledDepths, cachedData.length);

        // Resize the slice of data to binCount points
        float[] slice =
                ArrayMath.resampleFft(
                        Arrays.copyOfRange(cachedData, depthRange.lower, depthRange.upper),
                        binCount);

        this.profile.update(slice, range.width());
    }

    float getMean() {
        // Before the first update there is no profile, so all getters return NaN.
        if (profile == null) return Float.NaN;
        return ArrayMath.mean(profile.getMeans());
    }

    float getStdDev() {
        if (profile == null) return Float.NaN;
        return ArrayMath.mean(profile.getStdDevs());
    }

    float getSlope() {
        if (profile == null) return Float.NaN;
        // Least-squares slope of the mean profile against depth
        float[] data = profile.getMeans();
        // Depths are divided by 1000 before fitting; with startDepth 0 and three bins, x is 0, 5
        // and 10.
        double meanX = 0.0;
        for (int i = 0; i < data.length; i++) {
            float z = startDepth + i * DEPTH_STEP;
            meanX += z / 1000.0f;
        }
        meanX /= data.length;
        // meanY comes from getMean() over the same profile rather than from data directly.
        double meanY = getMean();
        double sumXY = 0.0;
        double sumXX = 0.0;
        for (int i = 0; i < data.length; i++) {
            double z = (startDepth + i * DEPTH_STEP) / 1000.0f;
            double sv = data[i];
            sumXY += ((z - meanX) * (sv - meanY));
            sumXX += ((z - meanX) * (z - meanX));
        }
        // With a single bin both sumXY and sumXX are 0, so the slope is NaN.
        return (float) (sumXY / sumXX);
    }
}
