/*
 * Holds three plain Promus settings: the transducer's along- and athwart-ship offsets relative to
 * the 38 kHz transducer, both defaulting to 0 in length units, and its orientation.
 */
package no.torteno.promus.lsss.config;

import no.torteno.lsss.core.config.FeatureConfiguration;
import no.torteno.lsss.plugins.FeatureModule;
import no.torteno.tools.params.Caption;
import no.torteno.tools.params.FloatParameter;
import no.torteno.tools.params.Unit;

public class PromusMiscConfig extends FeatureConfiguration {

    public final FloatParameter alongShipOffset = new FloatParameter(new Caption("AlongShipOffset",
            "Along transducer offset rel to 38 kHz transducer"), 0f,
            Unit.LENGTH, "");
    public final FloatParameter athwartShipOffset = new FloatParameter(new Caption("AthwartShipOffset",
            "Athwart transducer offset rel to 38 kHz transducer"), 0f,
            Unit.LENGTH, "");
    /**
     * Defaults to 270, measured clockwise from heading in angle units, as its caption says.
     */
    public final FloatParameter transducerOrientation = new FloatParameter(new Caption("TransducerOrientation",
            "Transducer orientation rel to heading (CW)"), 270f,
            Unit.ANGLE, "");

    public PromusMiscConfig(FeatureModule plugin) {
        super(plugin, new Caption("MiscConfPromus", "Promus miscellaneous"));
    }

}
