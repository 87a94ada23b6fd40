/*
 * Computes the overall depth zone from the per-ping ranges that the ping sections have already
 * filled; it ignores the per-ping calls.
 */
package no.torteno.prombe.lsss.engine.report.section;

import no.torteno.korona.data.model.PingData;
import no.torteno.prombe.lsss.engine.schools.PingBeams;
import no.torteno.prombe.lsss.engine.report.model.ParameterMap;
import no.torteno.prombe.sonar.model.SonarInfo;
import no.torteno.tools.range.Range;

class DepthAccumulator
implements Accumulator {
    DepthAccumulator() {
    }

    @Override
    public void accumulate(SonarInfo ping, PingData header, PingBeams mask, double weight) {
    }

    @Override
    public void finish(ParameterMap values) {
        // Overall depth range is the union of the per-ping ranges
        values.boxValues.zone = values.pingValues.values().stream().map(dv -> dv.value).reduce(Range.EMPTY, Range::union);
    }
}
