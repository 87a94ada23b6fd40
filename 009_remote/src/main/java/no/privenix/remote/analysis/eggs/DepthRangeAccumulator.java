package no.privenix.remote.analysis.eggs;

import no.torteno.korona.data.e.a.a.b;
import no.torteno.korona.data.e.a.a.g;
import no.torteno.tools.math.v;
import no.torteno.tools.o.j;

/**
 * Gathers cell values and spectrum data for one depth range across the pings of one time step.
 */
class DepthRangeAccumulator {
    final j range;
    private double sum;
    private int count;
    private final v stats = new v();
    private final SpectrumEstimator spectrum = new SpectrumEstimator();

    DepthRangeAccumulator(j range) {
        this.range = range;
    }

    void accumulate(g data, b ping) {
        float[] cells = data.s();
        int startIndex = data.l(range.c);
        int endIndex = data.l(range.d);
        // Covers cells from startIndex up to but not including endIndex.
        for (int i = startIndex; i < endIndex; i++) {
            float linear = cells[i];
            this.sum += linear;
            this.stats.a(linear);
            this.count++;
        }
        spectrum.update(ping, this.range);
    }

    LayerStatistics summarize() {
        // With one value or none there is no spread, so all five fields are NaN, including the
        // spectrum fields.
        if (count <= 1) {
            return new LayerStatistics(Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN);
        }
        double mean = sum / count;
        double variance = stats.a();
        float meanSADb = (float) mean;
        // Sigma is the square root of stats.a(); no unit conversion is applied.
        float meanRMSADb = (float) Math.sqrt(variance);

        float spectreMean = spectrum.getMean();
        float spectreSigma = spectrum.getStdDev();
        float slope = spectrum.getSlope();
        return new LayerStatistics(meanSADb, meanRMSADb, spectreMean, spectreSigma, slope);
    }
}
