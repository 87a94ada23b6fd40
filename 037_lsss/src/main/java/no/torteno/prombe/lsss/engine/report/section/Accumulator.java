/*
 * Accumulator gathers one aggregate parameter: the serializer calls accumulate once per masked
 * ping with that ping's sonar info, beam data, mask and weight, then calls finish once to write
 * the total into the ParameterMap.
 */
package no.torteno.prombe.lsss.engine.report.section;

import no.torteno.korona.data.model.PingData;
import no.torteno.prombe.lsss.engine.schools.PingBeams;
import no.torteno.prombe.lsss.engine.report.model.ParameterMap;
import no.torteno.prombe.sonar.model.SonarInfo;

public interface Accumulator {
    void accumulate(SonarInfo ping, PingData header, PingBeams mask, double weight);

    void finish(ParameterMap values);
}
