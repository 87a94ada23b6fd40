/*
 * Holds the semivariance series computed by SemivariogramTask so the panel can chart it.
 */
package no.torteno.promus.lsss.semivariogram;

import no.torteno.tools.chart.DataSeries;

class SemivariogramResult {

    private final DataSeries points;

    SemivariogramResult(DataSeries semivariance) {
        points = semivariance;
    }

    DataSeries getPoints() {
        return points;
    }
}
