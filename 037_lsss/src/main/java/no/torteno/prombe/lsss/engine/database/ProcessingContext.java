/*
 * Immutable bundle of the per-cell statistics map, the ping range, and the depth and angle limits.
 * The range's distance extent and duration are computed once, in the constructor.
 */
package no.torteno.prombe.lsss.engine.database;

import java.util.Map;

import no.torteno.korona.data.ping.PingAxis;
import no.torteno.korona.data.ping.PingInterval;
import no.torteno.lsss.database.util.ObservationTimes;

/**
 * Immutable object used to parse complex weight configuration against database
 * values.
 */
class ProcessingContext {

    private final Map<IndexPair, ScatterStats> statsByKey;
    private final PingInterval range;
    private final double pingDistance;
    private final long pingDuration;
    private final float minDepth;
    private final float angleRadians;
    private final float maxDepth;
    private final float depthSpan;

    ProcessingContext(Map<IndexPair, ScatterStats> statsByKey, PingInterval range,
            float minDepth, float angleRadians,
            float maxDepth, float depthSpan) {
        this.statsByKey = statsByKey;
        // Distance extent of the range along the DISTANCE ping axis.
        this.pingDistance = PingAxis.DISTANCE.extent(range);
        // Both ends are converted to database time before subtracting, and the long division
        // truncates: ends 1000 and 1255 give 25.
        this.pingDuration = (ObservationTimes.toDatabaseTime(range.second.getTime())
                - ObservationTimes.toDatabaseTime(range.first.getTime())) / 10L;
        this.range = range;
        this.minDepth = minDepth;
        this.angleRadians = angleRadians;
        this.maxDepth = maxDepth;
        this.depthSpan = depthSpan;
    }

    final Map<IndexPair, ScatterStats> getStatsByKey() {
        // Returns the map itself, so a caller that changes it changes the context's map.
        return statsByKey;
    }

    final PingInterval getRange() {
        return range;
    }

    final double getPingDistance() {
        return pingDistance;
    }

    final long getPingDuration() {
        return pingDuration;
    }

    final float getMinDepth() {
        return minDepth;
    }

    final float getAngle() {
        // Stored in radians and returned in degrees: an angle of PI/2 comes back as 90.
        return (float) (angleRadians * 180f / Math.PI);
    }

    final float getMaxDepth() {
        return maxDepth;
    }

    final float getDepthSpan() {
        return depthSpan;
    }

}
