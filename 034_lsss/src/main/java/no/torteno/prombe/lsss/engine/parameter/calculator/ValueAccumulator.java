/*
 * Sums, over each accumulate call, the sector area of the beam set in that ping times the given
 * depth. finish stores the running total as a float in the result's volume.
 */
package no.torteno.prombe.lsss.engine.parameter.calculator;

import no.torteno.korona.data.ping.Ping;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.prombe.lsss.engine.schools.BeamSet;
import no.torteno.prombe.lsss.engine.schools.PingCalculator;
import no.torteno.prombe.lsss.engine.parameter.ParameterResult;

final class ValueAccumulator implements Calculator
{
    private double total = 0;

    @Override
    public void accumulate(SectorGrid beamAngles, Ping pingData, BeamSet beams, double depth)
    {
        double sectorArea = PingCalculator.sectorArea(beamAngles, pingData, beams);
        // The total is never reset, so a reused instance carries the earlier sums into the next
        // result.
        total += sectorArea * depth;
    }

    @Override
    public void finish(ParameterResult result)
    {
        result.values.volume = (float) total;
    }

}
