/*
 * Holds the five per-layer values that DepthRangeAccumulator.summarize produces, which
 * EggsAndLarvaeModule.writeCsv prints as one group of five columns.
 */
package no.privenix.remote.analysis.eggs;

class LayerStatistics {
    final float mean;
    final float sigma;
    final float spectreMean;
    final float spectreSigma;
    final float slope;

    LayerStatistics(float mean, float sigma, float spectreMean, float spectreSigma, float slope) {
        this.mean = mean;
        this.sigma = sigma;
        this.spectreMean = spectreMean;
        this.spectreSigma = spectreSigma;
        this.slope = slope;
    }

}
