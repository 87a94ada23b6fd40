/*
 * Derives the school's depth range from the per-ping coverage after all pings are processed,
 * without using accumulate.
 */
package no.torteno.prombe.lsss.engine.parameter.calculator;

import no.torteno.korona.data.ping.Ping;
import no.torteno.prombe.lsss.engine.schools.BeamSet;
import no.torteno.prombe.lsss.engine.parameter.ParameterResult;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.tools.range.FloatInterval;

final class DepthCalculator implements Calculator {
    @Override
    public void accumulate(
            SectorGrid sectorGrid, Ping pingData,
            BeamSet s, double weight) {
        // Ignored. Depth will be recovered at the end from the ping ranges.
    }

    @Override
    public void finish(ParameterResult result) {
        // Unions every ping's coverage, starting from EMPTY. Pings skipped for lacking a
        // SectorGrid still contribute their EMPTY default, and a school with no pings gives EMPTY.
        result.values.depthRange
                = result.pingValues.values().stream()
                .map(v -> v.coverage)
                .reduce(FloatInterval.EMPTY, FloatInterval::union);
    }
}
