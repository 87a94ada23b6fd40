/*
 * Plugin that describes the PROMBE modules to the host. When the class is first initialised it
 * registers a statistics provider that yields EchogramStatistics for any data whose components
 * include a SectorGrid. addModuleInfos then announces four modules: phantom generator, beam
 * smoother, median spike filter and bottom detection. getInfo serves the shared help set.
 */
package no.torteno.prombe.module;

import java.util.EnumSet;

import no.torteno.korona.computation.ModuleCategory;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.computation.stats.StatisticsProviders;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.prombe.module.bottom.BottomDetectionModule;
import no.torteno.prombe.phantom2.PhantomComputation;
import no.torteno.prombe.beamkernel.BeamKernelComputation;
import no.torteno.prombe.module.spike.EchogramStatistics;
import no.torteno.prombe.module.spike.SpikeFilterModule;
import no.torteno.prombe.plugin.PluginHelp;
import no.torteno.tools.help.HelpSet;
import no.torteno.tools.param.ParameterName;

final class PrombePlugin extends ModulePlugin {

    static {
        // This runs during class initialisation, before the first PrombePlugin is constructed.
        // Returning null means no EchogramStatistics factory is offered for data that lacks a
        // SectorGrid.
        StatisticsProviders.register(l -> {
            if (l.getComponent(SectorGrid.class) != null) {
                return EchogramStatistics::new;
            } else {
                return null;
            }
        });
    }

    PrombePlugin() {
        super(new ParameterName("PROMBE"));
    }

    @Override
    public HelpSet getInfo() {
        return PluginHelp.help;
    }

    @Override
    public void addModuleInfos(ModuleInfoCollector q) {
        // The add calls chain on the collector returned by top(). Each entry pairs an
        // implementation class with a parameter name, categories and a description. The phantom
        // generator is listed as both a source and a processing step.
        q.top()
                .add(PhantomComputation.class,
                        new ParameterName("PrombePhantomModule", "Phantom generator"),
                        EnumSet.of(ModuleCategory.SOURCE, ModuleCategory.PROCESSING),
                        "Generates phantom echograms from PROMBE data")
                .add(BeamKernelComputation.class,
                        new ParameterName("PrombeBeamSmootherModule", "Beam smoother"),
                        EnumSet.of(ModuleCategory.PROCESSING),
                        "Smoothing along beams of PROMBE data")
                .add(SpikeFilterModule.class,
                        new ParameterName("PrombeMedianSpikeFilterModule", "Median spike filter"),
                        EnumSet.of(ModuleCategory.PROCESSING),
                        "Median spike filter")
                .add(BottomDetectionModule.class,
                        new ParameterName("PrombeBottomModule", "Bottom detection"),
                        EnumSet.of(ModuleCategory.DETECTION),
                        "Detects the bottom ranges for all channels");
    }


}
