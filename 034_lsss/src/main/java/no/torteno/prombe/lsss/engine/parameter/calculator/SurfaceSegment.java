/*
 * Holds one ping's inputs for SurfaceCalculator. The coverage metric is computed once here, so
 * later averaging and run closing reuse it.
 */
package no.torteno.prombe.lsss.engine.parameter.calculator;

import no.torteno.korona.data.ping.Ping;
import no.torteno.prombe.lsss.engine.schools.BeamSet;
import no.torteno.prombe.lsss.engine.schools.PingCalculator;
import no.torteno.prombe.beams.SectorGrid;

final class SurfaceSegment {
    final SectorGrid sectorGrid;
    final Ping pingData;
    final BeamSet shape;
    /**
     * Weight of this ping, used when the segment closes a run.
     */
    final double weight;
    final double value;

    SurfaceSegment(
            SectorGrid sectorGrid, Ping pingData,
            BeamSet shape, double weight) {
        this.sectorGrid = sectorGrid;
        this.pingData = pingData;
        this.shape = shape;
        this.weight = weight;
        value = PingCalculator.coverageMetric(sectorGrid, pingData, shape);
    }
}
