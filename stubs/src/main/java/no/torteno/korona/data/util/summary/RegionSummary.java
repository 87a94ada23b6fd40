// Stand-in for the processing engine's region summary: the pings and depths a region (such as a school) spans.
package no.torteno.korona.data.util.summary;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.tools.range.FloatInterval;

/**
 * @param timeRange  its pings, the end excluded
 * @param depthRange its depths (metres)
 */
public record RegionSummary(PingRange timeRange, FloatInterval depthRange) {
    public PingRange getTimeRange() {
        return timeRange;
    }

    public FloatInterval getDepthRange() {
        return depthRange;
    }
}
