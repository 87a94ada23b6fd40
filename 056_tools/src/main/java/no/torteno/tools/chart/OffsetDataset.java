/*
 * Histogram dataset whose bars start where the matching bar of the source dataset ends, so the two
 * stack. The same series and item index must mean the same bin in both datasets.
 */
package no.torteno.tools.chart;

import no.torteno.tools.axis.HistogramDataset;
import no.torteno.tools.math.LinearHistogram;

class OffsetDataset extends HistogramDataset {

    final HistogramDataset source;
    final HistogramView view;

    OffsetDataset(HistogramView view, String title, LinearHistogram histogram, HistogramDataset source) {
        super(title, histogram);
        this.view = view;
        this.source = source;
    }

    @Override public double getStartYValue(int series, int item) {
        return source.getEndYValue(series, item);
    }
}
