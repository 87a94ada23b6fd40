package no.torteno.prombe.module;

import java.util.EnumSet;

import no.torteno.korona.computation.ModuleCategory;
import no.torteno.korona.computation.PluginContext;
import no.torteno.korona.computation.stats.StatisticsProviders;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.prombe.module.bottom.BottomDetectionModule;
import no.torteno.prombe.phantom2.PhantomComputation;
import no.torteno.prombe.beamkernel.BeamKernelComputation;
import no.torteno.prombe.module.spike.EchogramStatistics;
import no.torteno.prombe.module.spike.SpikeFilterModule;
import no.torteno.prombe.plugin.PluginHelp;
import no.torteno.tools.help.HelpTopic;
import no.torteno.tools.parameters.Identifier;

/**
 * Registers the PROMBE modules, and statistics for data sets that carry a SectorGrid.
 */
final class PrombePlugin extends ModulePlugin {

    static {
        // Runs once when the class loads, before any plugin instance exists. Data sets without a
        // SectorGrid get null from this provider.
        StatisticsProviders.register(l -> {
            if (l.getComponent(SectorGrid.class) != null) {
                return EchogramStatistics::new;
            } else {
                return null;
            }
        });
    }

    PrombePlugin() {
        super(new Identifier("PROMBE"));
    }

    @Override
    public HelpTopic getDescriptor() {
        return PluginHelp.help;
    }

    @Override
    public void registerModules(PluginContext q) {
        // The phantom module is listed as both a source and a processing step. Bottom detection
        // appears only as detection.
        q.getModules()
                .register(PhantomComputation.class,
                        new Identifier("PrombePhantomModule", "Phantom generator"),
                        EnumSet.of(ModuleCategory.SOURCE, ModuleCategory.PROCESSING),
                        "Generates phantom echograms from PROMBE data")
                .register(BeamKernelComputation.class,
                        new Identifier("PrombeBeamSmootherModule", "Beam smoother"),
                        EnumSet.of(ModuleCategory.PROCESSING),
                        "Smoothing along beams of PROMBE data")
                .register(SpikeFilterModule.class,
                        new Identifier("PrombeMedianSpikeFilterModule", "Median spike filter"),
                        EnumSet.of(ModuleCategory.PROCESSING),
                        "Median spike filter")
                .register(BottomDetectionModule.class,
                        new Identifier("PrombeBottomModule", "Bottom detection"),
                        EnumSet.of(ModuleCategory.DETECTION),
                        "Detects the bottom ranges for all channels");
    }


}
