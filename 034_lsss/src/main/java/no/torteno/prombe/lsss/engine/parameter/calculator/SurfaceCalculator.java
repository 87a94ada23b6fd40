/*
 * Sums a surface estimate over the pings in order. It keeps the previous ping's segment pending so
 * that adjacent pings can be averaged.
 */
package no.torteno.prombe.lsss.engine.parameter.calculator;

import no.torteno.korona.data.ping.Ping;
import no.torteno.prombe.lsss.engine.schools.BeamSet;
import no.torteno.prombe.lsss.engine.schools.PingCalculator;
import no.torteno.prombe.lsss.engine.parameter.ParameterResult;
import no.torteno.prombe.beams.SectorGrid;

import org.jetbrains.annotations.Nullable;

final class SurfaceCalculator implements Calculator {
    @Nullable
    private SurfaceSegment pendingSegment;
    private double total;

    @Override
    public void accumulate(
            SectorGrid sectorGrid, Ping pingData,
            BeamSet shape, double weight) {
        // A gap of more than one ping number closes the pending run: the pending value times its
        // weight, plus its sector area, is added, and a new run starts. For example, pings 5 then
        // 8 close the run at ping 5.
        if (pendingSegment != null
                && pendingSegment.pingData.getPingNumber() < pingData.getPingIndex().getPingNumber() - 1) {
            total += pendingSegment.value * pendingSegment.weight;
            total += PingCalculator.sectorArea(
                    pendingSegment.sectorGrid,
                    pendingSegment.pingData,
                    pendingSegment.shape);
            pendingSegment = null;
        }

        SurfaceSegment segment = new SurfaceSegment(
                sectorGrid, pingData, shape, weight);
        if (pendingSegment == null) {
            // The first ping of a run adds its sector area.
            total += PingCalculator.sectorArea(sectorGrid, pingData, shape);
        } else {
            // Adjacent pings add the mean of the two coverage values times the current ping's
            // weight; for example, (2 + 4) / 2 * 1.5 = 4.5.
            double average
                    = (segment.value + pendingSegment.value) / 2;
            total += average * weight;
        }
        pendingSegment = segment;
    }

    @Override
    public void finish(ParameterResult result) {
        // The last run is closed the same way as at a gap.
        if (pendingSegment != null) {
            total += pendingSegment.value * pendingSegment.weight;
            total += PingCalculator.sectorArea(
                    pendingSegment.sectorGrid,
                    pendingSegment.pingData,
                    pendingSegment.shape);
            pendingSegment = null;
        }
        result.values.surface = (float) total;
    }
}
