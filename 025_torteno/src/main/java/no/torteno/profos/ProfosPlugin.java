/*
 * Plugin named PROFOS that supplies the help catalog. On register it adds two modules to the
 * computation registry: the beam mode filter, which accepts sonar data only, and the pencil
 * converter, which accepts echosounder or sonar data.
 */
package no.torteno.profos;

import java.util.EnumSet;

import no.torteno.korona.computation.DataType;
import no.torteno.korona.computation.Registry;
import no.torteno.korona.plugins.Plugin;
import no.torteno.sonar.profos.catalog.ProfosCatalog;
import no.torteno.profos.beam.BeamModeFilter;
import no.torteno.profos.beam.PencilConverter;
import no.torteno.tools.help.HelpCatalog;
import no.torteno.tools.parameters.Name;

final class ProfosPlugin extends Plugin {
    ProfosPlugin() {
        super(new Name("PROFOS"));
    }

    @Override
    public HelpCatalog getCatalog() {
        return ProfosCatalog.CATALOG;
    }

    @Override
    public void register(final Registry registry) {
        // The add calls are chained on the same modules collection. Each call gives the module
        // class, its internal and display names, the data types it accepts and a help description.
        registry.modules()
                .add(BeamModeFilter.class, new Name("BeamModeFilterModule", "Beam mode filter"),
                        EnumSet.of(DataType.SONAR),
                    "Filters omni or vertical pings for data with RAW1 datagrams")
                .add(PencilConverter.class, new Name("PencilModule", "Pencil converter"),
                    EnumSet.of(DataType.ECHOSOUNDER, DataType.SONAR),
                    "Converts beams in RAW2 datagrams to \"ordinary\" echosounder data");
    }
}
