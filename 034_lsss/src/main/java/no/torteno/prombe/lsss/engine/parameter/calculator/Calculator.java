package no.torteno.prombe.lsss.engine.parameter.calculator;

import no.torteno.korona.data.ping.PingData;
import no.torteno.prombe.lsss.engine.schools.BeamSet;
import no.torteno.prombe.lsss.engine.parameter.ParameterResult;
import no.torteno.prombe.sonar.data.beams.AngleIndex;

/**
 * Used for one computation only: accumulate is called once per masked ping, then finish once.
 */
public interface Calculator {
    void accumulate(
            AngleIndex angle, PingData pingData,
            BeamSet beams, double weight);

    void finish(ParameterResult result);
}
