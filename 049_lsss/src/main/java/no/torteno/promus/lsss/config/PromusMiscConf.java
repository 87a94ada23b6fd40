/*
 * Plain transducer placement settings: along-ship and athwart-ship offsets in metres, both
 * defaulting to 0, and an orientation in degrees, defaulting to 270. getParameters lists all three
 * in that order. Unlike the grid configuration, no storage scope is overridden here and no change
 * notifier is wired.
 */
package no.torteno.promus.lsss.config;

import java.util.List;

import no.torteno.lsss.core.config.PluginConfiguration;
import no.torteno.tools.param.FloatParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.Unit;

public final class PromusMiscConf extends PluginConfiguration {

    /**
     * Both offsets are taken relative to the 38 kHz transducer, as their labels state, and default
     * to no offset.
     */
    public final FloatParameter alongShipOffset = new FloatParameter(new ParameterName("AlongShipOffset",
                                                                "Along transducer offset rel to 38 kHz transducer"
    ),
                                                      0,
                                                      Unit.METRES
    );

    public final FloatParameter athwartShipOffset = new FloatParameter(new ParameterName("AthwartShipOffset",
                                                             "Athwart transducer offset rel to 38 kHz transducer"
    ),
                                                        0,
                                                        Unit.METRES
    );

    public final FloatParameter transducerOrientation = new FloatParameter(new ParameterName("TransducerOrientation",
                                                                    "Transducer orientation rel to heading (CW)"
    ),
                                                            270,
                                                            Unit.DEGREES
    );

    public PromusMiscConf(no.torteno.lsss.plugins.Plugin plugin) {
        super(plugin,
              new ParameterName("MiscConfPromus", "PROMUS miscellaneous"),
              "Miscellaneous PROMUS settings"
        );
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(alongShipOffset,
                       athwartShipOffset,
                       transducerOrientation
        );
    }

}
