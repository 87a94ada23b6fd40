// Stand-in for the desktop host's averaging settings: the unit stored data are averaged over.
package no.torteno.lsss.core.config;

import no.torteno.korona.data.ping.PingMapping;
import no.torteno.tools.param.ChoiceParameter;
import no.torteno.tools.param.ParameterName;

public class AveragingSettings {
    /** Time, pings or sailed distance; the plug-ins give the interval's length in this unit. */
    public final ChoiceParameter<PingMapping> unit = new ChoiceParameter<>(new ParameterName("AveragingUnit",
            "Averaging unit"), PingMapping.DISTANCE, "The unit data are averaged over when stored", PingMapping.values());
}
