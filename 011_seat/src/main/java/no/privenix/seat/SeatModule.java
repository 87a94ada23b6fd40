package no.privenix.seat;

import no.torteno.korona.plugins.ModuleService;
import no.torteno.korona.plugins.Plugin;
import no.torteno.tools.parameters.Label;
import no.torteno.tools.tags.TagSet;

/**
 * Module service for the SEAT plugin
 */
public class SeatModule extends ModuleService {

    public SeatModule() {
        super(new Label("SeatModule"));
    }

    @Override
    public boolean isSupported(TagSet tags) {
        // An explicit SEAT tag is enough; without it, support depends only on flag 12.
        if (tags.hasTag("SEAT")) {
            return true;
        }

        return tags.hasFlag(12);
    }

    @Override
    public Plugin createPlugin() {
        return new SeatPlugin();
    }

}
