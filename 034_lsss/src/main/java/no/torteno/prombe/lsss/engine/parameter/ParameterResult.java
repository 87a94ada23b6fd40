/*
 * Mutable holder for one school's computed parameters: whole-school values, per-ping values keyed
 * by ping, and a completeness flag.
 */
package no.torteno.prombe.lsss.engine.parameter;

import java.util.HashMap;
import java.util.Map;

import no.torteno.korona.data.ping.PingIndex;

public final class ParameterResult {
    public boolean complete;
    public final ParameterValues values = new ParameterValues();
    public final Map<PingIndex, PingValues> pingValues
            = new HashMap<>();
}
