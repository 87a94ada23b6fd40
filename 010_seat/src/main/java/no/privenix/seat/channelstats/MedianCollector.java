/*
 * Keeps every deviation sample for one channel and computes their median or a percentile on
 * demand; the baseline is stored alongside but neither computation uses it.
 */
package no.privenix.seat.channelstats;

import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.MathUtils;
import no.torteno.tools.math.Medians;

import org.apache.commons.math3.stat.descriptive.rank.Percentile;

class MedianCollector {

    private final List<Float> samples = new ArrayList<>();
    private final float baseline;

    MedianCollector(float baseline) {
        this.baseline = baseline;
    }

    float getBaseline() {
        return baseline;
    }

    void addSample(float factor) {
        samples.add(factor);
    }

    float median() {
        return Medians.median(MathUtils.toFloatArray(samples));
    }

    /**
     * Commons Math Percentile expects a quantile in (0, 100], so pass 50, not 0.5, for the middle
     * value.
     */
    float percentile(double quantile) {
        double[] data = MathUtils.toDoubles(MathUtils.toFloatArray(samples));
        return (float) new Percentile(quantile).evaluate(data);
    }
}
