/*
 * Describes the part of a ping's fan that a Prombe grid covers: range limits, a theta span in
 * degrees, a depth band and the transducer depth. fromPing builds one per ping by narrowing the
 * configured limits to what the ping holds, or returns the shared EMPTY instance when the ping has
 * no ring geometry or no samples. combine then joins many per-ping configs into their union and
 * averages the transducer depth. The fields are package-visible, and merge changes them in place.
 */
package no.torteno.prombe.lsss.engine.database.scatter;

import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.prombe.lsss.data.PrombeGridSettings;

/**
 * Description of a sector of the area that a Prombe grid covers.
 */
class GridConfig {

    float rangeMin;
    float rangeMax;
    /**
     * Theta limits in degrees, after the 270 degree shift.
     */
    float thetaMin;
    float thetaMax;
    /**
     * The depth band; fromPing narrows it to the depths the sector's ranges and angles can reach.
     */
    float upperDepth;
    float lowerDepth;
    float transducerDepth;
    /**
     * Shared instance for pings without usable geometry. combine checks for it with equals.
     */
    private static final GridConfig EMPTY = new EmptyGridConfig();

    static GridConfig fromPing(Ping ping, PrombeGridSettings config) {
        SectorGrid rings = ping.get(SectorGrid.class);
        // Pings without ring geometry or with invalid ranges give EMPTY.
        if (rings == null) {
            return EMPTY;
        }
        // The range limits and the transducer depth come from the first channel only.
        ChannelData reference = ping.getFirstChannelData();
        if (reference == null || reference.getSampleCount() == 0) {
            return EMPTY;
        }
        GridConfig result = new GridConfig();
        
        // Configured limits apply when set, otherwise the ping's own limits; the result is their
        // intersection.
        result.rangeMin = Math.max(config.minRange.getValue().orElse(Float.NEGATIVE_INFINITY), reference.getRangeAt(0));
        result.rangeMax = Math.min(config.maxRange.getValue().orElse(Float.POSITIVE_INFINITY), reference.getMaxRange());
        // Ring numbers are clamped to 1 through getSectorCount().
        int minRing = Math.max(config.minBeam.getValue().orElse(Integer.MIN_VALUE), 1);
        // For example, a configured 0 to 200 on a grid of 64 sectors gives rings 1 to 64.
        int maxRing = Math.min(config.maxBeam.getValue().orElse(Integer.MAX_VALUE), rings.getSectorCount());
        
        // Angles are shifted by 270 degrees; for example, a ring angle of 300 becomes 30.
        result.thetaMin = rings.getAngle(minRing) - 270;
        result.thetaMax = rings.getAngle(maxRing) - 270;
        
        // Unset depths start as infinities, and the lines below narrow both ends to the depths the
        // range and angle limits reach.
        result.upperDepth = config.minDepth.getValue().orElse(Float.NEGATIVE_INFINITY);
        result.lowerDepth = config.maxDepth.getValue().orElse(Float.POSITIVE_INFINITY);
        float ecc = reference.getTransducerDepth();
        // Depth = transducer depth + range * cos(angle). For example, 5 + 10 * cos(60°) = 10.
        float minDepth = ecc + result.rangeMin * (float) Math.cos(Math.PI * result.thetaMin / 180D);
        minDepth = Math.min(minDepth, ecc + result.rangeMin * (float) Math.cos(Math.PI * result.thetaMax / 180D));
        // For example, a configured minimum depth of 8 and a computed 10 give 10, so the band
        // never starts above the shallowest point the minimum range reaches.
        result.upperDepth = Math.max(result.upperDepth, minDepth);
        float maxDepth = ecc + result.rangeMax * (float) Math.cos(Math.PI * result.thetaMin / 180D);
        maxDepth = Math.max(maxDepth, ecc + result.rangeMax * (float) Math.cos(Math.PI * result.thetaMax / 180D));
        // With transducer depth 5, rangeMax 20 and angles 0 and 60, the edges reach 25 and 15, so
        // the lower depth is capped at 25.
        result.lowerDepth = Math.min(result.lowerDepth, maxDepth);
        // transducerDepth holds the transducer depth.
        result.transducerDepth = ecc;
        return result;
    }

    /**
     * Widens this config to cover the other one as well: every limit moves outward, so the result
     * is the union of the two spans, not their intersection.
     */
    private void merge(GridConfig other) {
        rangeMin = Math.min(rangeMin, other.rangeMin);
        rangeMax = Math.max(rangeMax, other.rangeMax);
        thetaMin = Math.min(thetaMin, other.thetaMin);
        thetaMax = Math.max(thetaMax, other.thetaMax);
        upperDepth = Math.min(upperDepth, other.upperDepth);
        lowerDepth = Math.max(lowerDepth, other.lowerDepth);
        // transducerDepth is summed here and divided by the count in combine.
        transducerDepth += other.transducerDepth;
    }

    static GridConfig combine(List<GridConfig> bounds) {
        if (bounds.isEmpty()) {
            return EMPTY;
        }
        GridConfig sector = null;
        int count = 0;
        // The loop starts at index 0, so every element of the list is included.
        for (GridConfig b : bounds.subList(0, bounds.size())) {
            // equals is not overridden, so only the EMPTY instance itself is skipped.
            if (!b.equals(EMPTY)) {
                if (sector == null) {
                    // The first non-empty bounds object is reused and changed in place by later
                    // merges.
                    sector = b;
                } else {
                    sector.merge(b);
                }
                ++count;
            }
        }
        // Every element was EMPTY, so there is no config to return and nothing to average.
        if (count == 0) {
            return EMPTY;
        }
        // Averages the transducer depth over the non-empty bounds counted.
        sector.transducerDepth /= count;
        return sector;
    }

    /**
     * Only EmptyGridConfig overrides this.
     */
    boolean isEmpty() {
        return false;
    }

}
