/*
 * Holds one interval's cells keyed by CellKey, with its ping range, its range and theta steps and
 * its threshold limits. The constructor derives the interval's distance from the DISTANCE mapping
 * and its duration from the instants at the ends of the range. Everything else is stored as given.
 */
package no.torteno.prombe.lsss.engine.database.scatter;

import java.util.Map;

import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;

/**
 * One interval's accumulated cells with its ping range, grid resolution and threshold limits.
 */
class ScatterGrid {

    private final Map<CellKey, CellAccumulator> statsByKey;
    private final PingRange range;
    private final double pingDistance;
    /**
     * Hundredths of a second, the same unit ScatterUtils.endOf reads a scatter duration in.
     */
    private final long pingDuration;
    private final float rangeDelta;
    /**
     * The theta step is stored in radians, and getThetaDelta converts it to degrees.
     */
    private final float angleRadians;
    private final float thresholdMin;
    private final float thresholdMax;

    ScatterGrid(Map<CellKey, CellAccumulator> statsByKey, PingRange range,
            float rangeDelta, float angleRadians,
            float thresholdMin, float thresholdMax) {
        this.statsByKey = statsByKey;
        // Distance extent of the whole range along the DISTANCE axis.
        this.pingDistance = PingMapping.DISTANCE.extent(range);
        // Range length in hundredths of a second, so 1000 ms give 100.
        this.pingDuration = (range.upper.getInstant().toEpochMilli()
                - range.lower.getInstant().toEpochMilli()) / 10L;
        this.range = range;
        this.rangeDelta = rangeDelta;
        this.angleRadians = angleRadians;
        this.thresholdMin = thresholdMin;
        this.thresholdMax = thresholdMax;
    }

    /**
     * Returns the caller's map itself, not a copy, so it stays mutable.
     */
    final Map<CellKey, CellAccumulator> getCells() {
        return statsByKey;
    }

    final PingRange getPingRange() {
        return range;
    }

    final double getDistance() {
        return pingDistance;
    }

    final long getDuration() {
        return pingDuration;
    }

    final float getRangeDelta() {
        return rangeDelta;
    }

    final float getThetaDelta() {
        // The angle is stored in radians and returned in degrees, so π/2 gives 90.
        return (float) (angleRadians * 180f / Math.PI);
    }

    final float getThresholdMin() {
        return thresholdMin;
    }

    final float getThresholdMax() {
        return thresholdMax;
    }

}
