package no.privenix.remote.analysis.eggs;

import java.util.Arrays;

import no.torteno.korona.data.e.a.a.b;
import no.torteno.tools.math.o;
import no.torteno.tools.o.j;
import no.torteno.tools.o.n;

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
    @Nullable private o profile;
    @Nullable private j depthWindow;
    // How many bins to resample data into
    private int binCount;


    void update(b ping, j range) {
        if (profile == null || depthWindow == null) {
            depthWindow = ping.x();
            // The window comes from the first ping only; later pings are sampled into the same
            // window.
            depthWindow = depthWindow.k(BAND_FRACTION);
            startDepth = depthWindow.c;
            // For example, a depthWindow.b() of 20000 gives round(4) + 1 = 5 bins.
            binCount = Math.round(depthWindow.b() / DEPTH_STEP) + 1;
            profile = new o(binCount);
        }

        no.torteno.korona.computation.a.c depthCalculator = new no.torteno.korona.computation.a.c(ping);
        j sampledDepths = depthCalculator.a();
        no.torteno.korona.computation.a.b cachedData = depthCalculator.a(range);

        // Compute the indices of the data we want to use for the spectrum estimator
        n depthRange = no.torteno.korona.computation.a.a.a(depthWindow, sampledDepths, cachedData.a.length);

        // Resize the slice of data to binCount points
        float[] slice =
                no.torteno.tools.math.b.a(
                        Arrays.copyOfRange(cachedData.a, (Integer) depthRange.b, (Integer) depthRange.c),
                        binCount);

        this.profile.a(slice, range.b());
    }

    float getMean() {
        // Before the first update there is no profile, so all getters return NaN.
        if (profile == null) return Float.NaN;
        return no.torteno.tools.math.b.c(profile.b());
    }

    float getStdDev() {
        if (profile == null) return Float.NaN;
        return no.torteno.tools.math.b.c(profile.e());
    }

    float getSlope() {
        if (profile == null) return Float.NaN;
        // Least-squares slope of the mean profile against depth
        float[] data = profile.b();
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
        double q = 0.0;
        double r = 0.0;
        for (int i = 0; i < data.length; i++) {
            double z = (startDepth + i * DEPTH_STEP) / 1000.0f;
            double sv = data[i];
            q += ((z - meanX) * (sv - meanY));
            r += ((z - meanX) * (z - meanX));
        }
        // With a single bin both q and r are 0, so the slope is NaN.
        double b = q / r;
        return (float) b;
    }
}
