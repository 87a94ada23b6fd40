/*
 * Rejects samples whose depth, computed from the ping's sector grid geometry, falls outside a
 * closed interval. Both bounds are inclusive. A ping without a SectorGrid rejects every sample
 * with the reason "Not PROMBE data".
 */
package no.torteno.prombe.lsss.engine.grow.filter;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.prombe.lsss.engine.core.EngineGeometry;
import no.torteno.prombe.lsss.engine.grow.PingPoint;
import no.torteno.tools.range.FloatInterval;

import org.jetbrains.annotations.Nullable;

public final class DepthFilter implements CellFilter {

    private final FloatInterval depthRange;

    public DepthFilter(FloatInterval depthRange) {
        this.depthRange = depthRange;
    }

    @Override
    public boolean canGoTo(Ping ping, ChannelData channel, PingPoint sample, @Nullable ReasonCollector reasons) {
        // Pings without a SectorGrid fail every sample.
        var sectorGrid = ping.get(SectorGrid.class);
        if (sectorGrid == null) {
            if (reasons != null) {
                reasons.add("Not PROMBE data");
            }
            return false;
        }
        // The beam geometry is rebuilt for every sample checked; nothing is cached between calls.
        var beam = EngineGeometry.createBeam(sectorGrid, channel);
        var depth = beam.offsetAtSample(sample.sampleIndex());
        // With the default interval from 15 to infinity, a sample at 14.9 m fails the minimum,
        // 15.0 m passes, and the infinite upper bound never rejects.
        if (depth < depthRange.lo) {
            if (reasons != null) {
                reasons.add("Depth is too small: " + depth +
                    ". Required minimum: " + depthRange.lo);
            }
            return false;
        }
        if (depth > depthRange.hi) {
            if (reasons != null) {
                reasons.add("Depth is too large: " + depth +
                    ". Required maximum: " + depthRange.hi);
            }
            return false;
        }
        return true;
    }
}
