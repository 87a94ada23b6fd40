/*
 * Holds the cells of one school grid, keyed by cell index, together with the sample range it was
 * built from and its depth and bearing limits. The constructor reads the centre latitude from the
 * sample range and derives a time step as one tenth of the span between the first and last
 * samples' observation times. The bearing getters convert the stored values with toDegrees, so the
 * constructor receives bearings in radians.
 */
package no.torteno.promus.lsss.engine.database.grid;

import java.util.Map;

import no.torteno.korona.data.sample.Axis;
import no.torteno.korona.data.sample.Sample;
import no.torteno.korona.data.sample.SampleRange;
import no.torteno.lsss.database.time.ObservationTimes;

final class SchoolGrid {

    private final Map<CellIndex, GridCell> cells;
    private final SampleRange settings;
    private final double centerLatitude;
    private final long timeStep;

    private final float minDepth;
    private final float minBearing;
    private final float maxBearing;
    private final float maxDepth;
    private final float depthSpan;

    /**
     * Arguments come in the order minDepth, minBearing, maxBearing, maxDepth, which differs from a
     * min/max pairing, so callers must match it exactly.
     */
    SchoolGrid(Map<CellIndex, GridCell> cells, SampleRange settings, float minDepth, float minBearing,
            float maxBearing, float maxDepth, float depthSpan) {
        this.cells = cells;
        this.centerLatitude = Axis.LATITUDE.valueOf(settings);
        // Long division truncates: times 0 and 1005 give a step of 100.
        this.timeStep = (ObservationTimes.toTime(((Sample) settings.getLast()).getTime())
                - ObservationTimes.toTime(((Sample) settings.getFirst()).getTime())) / 10L;
        this.settings = settings;

        this.minDepth = minDepth;
        this.minBearing = minBearing;
        this.maxBearing = maxBearing;
        this.maxDepth = maxDepth;
        this.depthSpan = depthSpan;

    }

    /**
     * @return the cells
     */
    Map<CellIndex, GridCell> getCells() {
        return cells;
    }

    /**
     * @return the settings
     */
    SampleRange getSettings() {
        return settings;
    }

    /**
     * @return the centerLatitude
     */
    double getCenterLatitude() {
        return centerLatitude;
    }

    /**
     * @return the timeStep
     */
    long getTimeStep() {
        return timeStep;
    }

    /**
     * @return the minDepth
     */
    float getMinDepth() {
        return minDepth;
    }

    /**
     * @return the minBearing
     */
    float getMinBearing() {
        return (float) Math.toDegrees(minBearing);
    }

    /**
     * @return the maxBearing
     */
    float getMaxBearing() {
        return (float) Math.toDegrees(maxBearing);
    }

    /**
     * @return the maxDepth
     */
    float getMaxDepth() {
        return maxDepth;
    }

    float getDepthSpan() {
        return depthSpan;
    }
}
