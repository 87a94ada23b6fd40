/*
 * Computes the range, angle and depth limits of the grid's sector for one ping, combining the grid
 * config with the ping's ring geometry and transducer depth. A ping without ring geometry, or with
 * invalid ranges, gives the shared EMPTY instance. mergeAll widens the limits over many pings and
 * averages their mean depth, skipping EMPTY.
 */
package no.torteno.prombe.lsss.engine.database;

import java.util.List;
import java.util.Optional;

import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.sonar.installation.Transducer;
import no.torteno.korona.data.util.PingRanges;
import no.torteno.prombe.lsss.config.PrombeGridConfig;
import no.torteno.prombe.sonar.geometry.RingGeometry;

/**
 * Description of a sector of the area that a Prombe grid covers.
 */
class SectorBounds {

    float minRange;
    float maxRange;
    float startAngle;
    float endAngle;
    float minValue;
    float maxValue;
    float meanDepth;
    /**
     * Shared instance returned for defect pings; mergeAll recognises it by identity.
     */
    private static final SectorBounds EMPTY = new EmptySectorBounds();

    static SectorBounds create(PrombeGridConfig config, PingData ping) {
        RingGeometry rings = ping.getAttributes().get(RingGeometry.class);
        if (rings == null) {
            return EMPTY;
        }
        if (!PingRanges.isValid(ping)) {
            return EMPTY;
        }
        SectorBounds result = new SectorBounds();
        
        // Unset config limits default to infinities, so the ping's own range decides. Set limits
        // can only narrow it.
        result.minRange = Math.max(config.minRange.getValue().orElse(Float.NEGATIVE_INFINITY), PingRanges.getMinRange(ping));
        result.maxRange = Math.min(config.maxRange.getValue().orElse(Float.POSITIVE_INFINITY), PingRanges.getMaxRange(ping));
        // The rings are clamped to the span from 1 to the ring count.
        int minRing = Math.max(config.minBeam.getValue().orElse(Integer.MIN_VALUE), 1);
        int maxRing = Math.min(config.maxBeam.getValue().orElse(Integer.MAX_VALUE), rings.getRingCount());
        
        // Ring angles are shifted by 270 degrees before they are used in the cosines below.
        result.startAngle = rings.getAngle(minRing) - 270;
        result.endAngle = rings.getAngle(maxRing) - 270;
        
        result.minValue = config.minDepth.getValue().orElse(Float.NEGATIVE_INFINITY);
        result.maxValue = config.maxDepth.getValue().orElse(Float.POSITIVE_INFINITY);
        Transducer draught = ping.getTransducer();
        if (draught != null) {
            float ecc = draught.getDepth();
            // The depth at an edge is the transducer depth plus the range times the cosine of the
            // edge angle. Example: depth 5, minRange 10 and angles 0 and 60 give 15 and 10, so
            // minDepth is 10.
            float minDepth = ecc + result.minRange * (float) Math.cos(Math.PI * result.startAngle / 180D);
            minDepth = Math.min(minDepth, ecc + result.minRange * (float) Math.cos(Math.PI * result.endAngle / 180D));
            result.minValue = Math.max(result.minValue, minDepth);
            float maxDepth = ecc + result.maxRange * (float) Math.cos(Math.PI * result.startAngle / 180D);
            maxDepth = Math.max(maxDepth, ecc + result.maxRange * (float) Math.cos(Math.PI * result.endAngle / 180D));
            result.maxValue = Math.min(result.maxValue, maxDepth);
            // Without a transducer, meanDepth stays 0 and the depth limits come from the config
            // alone.
            result.meanDepth = draught.getDepth();
        }
        return result;
    }

    private void merge(SectorBounds other) {
        // Widens every bound to cover both sectors. meanDepth is summed here and divided by the
        // count in mergeAll.
        minRange = Math.min(minRange, other.minRange);
        maxRange = Math.max(maxRange, other.maxRange);
        startAngle = Math.min(startAngle, other.startAngle);
        endAngle = Math.max(endAngle, other.endAngle);
        minValue = Math.min(minValue, other.minValue);
        maxValue = Math.max(maxValue, other.maxValue);
        meanDepth += other.meanDepth;
    }

    static SectorBounds mergeAll(List<SectorBounds> bounds) {
        if (bounds.isEmpty()) {
            return EMPTY;
        }
        SectorBounds sector = null;
        int count = 0;
        // The loop covers every element of the list.
        for (SectorBounds b : bounds) {
            // SectorBounds does not override equals, so only the shared EMPTY instance is skipped.
            if (!b.equals(EMPTY)) {
                if (sector == null) {
                    // The first non-empty element is merged into in place and returned, so the
                    // caller's list entry changes.
                    sector = b;
                } else {
                    sector.merge(b);
                }
                ++count;
            }
        }
        if (count == 0) {
            return EMPTY;
        }
        // Example: mean depths 5 and 7 sum to 12, and dividing by count 2 gives 6.
        sector.meanDepth /= count;
        return sector;
    }

    boolean isDefault() {
        return false;
    }

}
