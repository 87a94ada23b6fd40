// Stand-in for the desktop host's scatter settings: the reference frequency stored scatter is given for.
package no.torteno.lsss.core.config;

import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

public class ScatterSettings {
    /** In hertz. */
    public final IntParameter referenceFrequency = new IntParameter(
            new ParameterName("ReferenceFrequency", "Reference frequency"), 38000, Unit.HERTZ);

    public int getReferenceFrequency() {
        return referenceFrequency.getInt();
    }
}
