/*
 * Defines a plugin named "PROFOS" that supplies the help set from ProfosPaths and registers two
 * processing modules at the top group of the collector: the beam mode filter and the pencil
 * converter. Each registration carries a configuration name, a display label and a description.
 * ProfosModule builds it through the package-private constructor.
 */
package no.torteno.profos;

import no.torteno.profos.paths.ProfosPaths;
import no.torteno.profos.beam.BeamModeFilterModule;
import no.torteno.profos.beam.PencilModule;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.help.HelpSet;

class ProfosPlugin extends ModulePlugin {

    ProfosPlugin() {
        super(new ParameterName("PROFOS"));
    }

    /**
     * The same static bundle from ProfosPaths is returned on every call.
     */
    @Override
    public HelpSet getInfo() {
        return ProfosPaths.helpBundle;
    }

    @Override
    public void addModuleInfos(final ModuleInfoCollector modules) {
        // add returns the group, so the two registrations chain. Each descriptor's first
        // argument is the module's configuration name.
        modules.top().add(BeamModeFilterModule.class, new ParameterName("BeamModeFilterModule", "Beam mode filter"),
                "Filters omni or vertical pings for data with RAW1 datagrams")
                .add(PencilModule.class, new ParameterName("PencilModule", "Pencil converter"),
                        "Converts beams in RAW2 datagrams to \"ordinary\" echosounder data");
    }

}
