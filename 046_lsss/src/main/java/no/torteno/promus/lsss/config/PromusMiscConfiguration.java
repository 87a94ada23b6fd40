/*
 * Holds three transducer placement settings: an along-ship and an athwart-ship offset in metres,
 * both defaulting to 0, and an orientation relative to heading defaulting to 270 degrees. None of
 * them carries a constraint, and getParameters lists them in that order.
 */
package no.torteno.promus.lsss.config;

import java.util.List;

import no.torteno.lsss.core.config.Configuration;
import no.torteno.lsss.plugins.Feature;
import no.torteno.tools.parameters.FloatParameter;
import no.torteno.tools.parameters.Label;
import no.torteno.tools.parameters.Parameter;
import no.torteno.tools.parameters.Unit;

public final class PromusMiscConfiguration extends Configuration {

    public final FloatParameter alongShipOffset = new FloatParameter(
            new Label("AlongShipOffset", "Along transducer offset rel to 38 kHz transducer"),
            0f, Unit.METERS
    );

    public final FloatParameter athwartShipOffset = new FloatParameter(
            new Label("AthwartShipOffset", "Athwart transducer offset rel to 38 kHz transducer"),
            0f, Unit.METERS
    );

    public final FloatParameter transducerOrientation = new FloatParameter(
            new Label("TransducerOrientation", "Transducer orientation rel to heading (CW)"),
            270f, Unit.DEGREES
    );


    public PromusMiscConfiguration( Feature plugin) {
        super( plugin, new Label("MiscConfPromus", "PROMUS miscellaneous"), "Miscellaneous PROMUS settings" );
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of( alongShipOffset, athwartShipOffset, transducerOrientation );
    }

}
