/*
 * Per-school accumulator. compute calls accumulate once for each ping that has a SectorGrid, in
 * mask order and with that ping's weight, then calls finish once.
 */
package no.torteno.prombe.lsss.engine.parameter.calculator;

import no.torteno.korona.data.ping.Ping;
import no.torteno.prombe.lsss.engine.schools.BeamSet;
import no.torteno.prombe.lsss.engine.parameter.ParameterResult;
import no.torteno.prombe.beams.SectorGrid;

public interface Calculator {
    void accumulate(
            SectorGrid sectorGrid, Ping pingData,
            BeamSet beams, double weight);

    void finish(ParameterResult result);
}
