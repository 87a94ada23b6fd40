// Stand-in for the desktop host's display settings: switches that all its views follow.
package no.torteno.lsss.gui;

import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.ParameterName;

public class DisplaySettings {
    /** Whether views mark the data loaded from the database. */
    public final BooleanParameter showLoadedData = new BooleanParameter(
            new ParameterName("ShowLoadedData", "Show loaded data"), true);
}
