// Stand-in for the desktop host's settings of a phantom echogram view: which of the plug-in's marks it shows.
package no.torteno.lsss.phantom.echogram;

import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.ParameterName;

public class PhantomEchogramSettings {
    /** Whether the data stored from the phantom pings (the plug-in's scatter) is marked. */
    public final BooleanParameter scatterOverlay = new BooleanParameter(
            new ParameterName("ScatterOverlay", "Show stored data"), true);
}
