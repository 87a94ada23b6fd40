/*
 * Averages the centre depth of every per-ping list of a school into one mean depth value. It only
 * reads per-ping results, so it relies on Aspects computing the per-ping centres before the
 * all-pings aspects.
 */
package no.torteno.aspect.center;

import java.util.List;
import java.util.Map;

import no.torteno.korona.util.value.FloatValue;
import no.torteno.korona.util.value.Value;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.PingCache;
import no.torteno.school.School;
import no.torteno.aspect.AllPingsAspect;
import no.torteno.aspect.Aspects;
import no.torteno.aspect.PerPingList;
import no.torteno.school.detection.MaskMap;
import no.torteno.tools.param.ParameterName;

/** The mean centre depth over all pings. */
public final class DepthAllPingsAspect extends AllPingsAspect {
    private static final ParameterName DEPTH_NAME = new ParameterName("Depth");

    private final FloatValue depthMean;

    DepthAllPingsAspect(CenterAllPingsSource source) {
        super(source);
        depthMean = new DepthMeanValue(this, DEPTH_NAME, "m", "%.2f");
    }

    /** The mean of the per-ping centre depths. */
    public float getMeanDepth() {
        return depthMean.getFloat();
    }

    @Override
    public List<? extends Value> getValues() {
        return List.of(depthMean);
    }

    @Override
    public void compute(School school, MaskMap masks, PingCache schedule, Aspects perPing) {
        double aggregate = 0;
        int valid = 0;
        for (Map.Entry<DataEntry, PerPingList> entry : perPing.getPerPing().entrySet()) {
            // Each ping's list is searched for its centre aspect by type; for pings at 10, 12 and
            // 17 m, the mean is 13 m.
            aggregate += entry.getValue().findAspect(CenterPerPingAspect.class).getDepth();
            ++valid;
        }
        // With no pings, both sums stay zero and the double division gives NaN.
        depthMean.set(aggregate / valid);
    }
}
