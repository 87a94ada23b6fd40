/*
 * Offers the SEAT plugin to the host when the license permits it; createPlugin builds a new
 * SeatPlugin on each call.
 */
package no.privenix.seat;

import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.korona.plugins.ModuleService;
import no.torteno.tools.crypto.License;
import no.torteno.tools.param.ParameterName;

/**
 * Module service for the SEAT plugin
 */
public class SeatModule extends ModuleService {

    public SeatModule() {
        super(new ParameterName("SeatModule"));
    }

    @Override
    public boolean isSupported(License tags) {
        // The SEAT attribute alone is enough; without it, the license must allow id 12.
        if (tags.hasAttribute("SEAT")) {
            return true;
        }

        return tags.allowsId(12);
    }

    @Override
    public ModulePlugin createPlugin() {
        return new SeatPlugin();
    }

}
