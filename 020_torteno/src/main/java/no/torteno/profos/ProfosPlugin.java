package no.torteno.profos;

import no.torteno.profos.paths.ProfosPaths;
import no.torteno.profos.beam.BeamModeFilterModule;
import no.torteno.profos.beam.PencilModule;
import no.torteno.korona.computation.PluginContext;
import no.torteno.korona.plugins.Plugin;
import no.torteno.tools.config.ConfigDescriptor;
import no.torteno.tools.help.HelpBundle;

/**
 * Plugin configured under "PROFOS". It registers the beam mode filter and the pencil converter.
 */
class ProfosPlugin extends Plugin {

    ProfosPlugin() {
        super(new ConfigDescriptor("PROFOS"));
    }

    @Override
    public HelpBundle getMetadata() {
        return ProfosPaths.helpBundle;
    }

    @Override
    public void registerModules(final PluginContext modules) {
        // register returns the registry, so the two registrations chain. Each descriptor's first
        // argument is the module's configuration name.
        modules.getModules().register(BeamModeFilterModule.class, new ConfigDescriptor("BeamModeFilterModule", "Beam mode filter"),
                "Filters omni or vertical pings for data with RAW1 datagrams")
                .register(PencilModule.class, new ConfigDescriptor("PencilModule", "Pencil converter"),
                        "Converts beams in RAW2 datagrams to \"ordinary\" echosounder data");
    }

}
