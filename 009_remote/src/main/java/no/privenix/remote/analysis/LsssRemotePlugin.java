package no.privenix.remote.analysis;

import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.tools.param.ParameterName;
import no.privenix.remote.analysis.display.DisplayModule;
import no.privenix.remote.analysis.eggs.EggsAndLarvaeModule;
import no.privenix.remote.export.ParameterSeriesWriter;
import no.privenix.remote.stats.DepthRangeWriter;

/**
 * Registers the three analysis modules and the display module with the registration passed to addModuleInfos.
 */
class LsssRemotePlugin extends ModulePlugin {

    LsssRemotePlugin() {
        super(new ParameterName("LsssRemote"));
    }

    @Override
    public void addModuleInfos(ModuleInfoCollector registration) {
        // Analysis modules are chained on the result of registration.top(); each call takes the
        // class, a ParameterName and a description.
        registration.top().add(EggsAndLarvaeModule.class,
                        new ParameterName("EggsAndLarvaeAnalysisModule",
                                "Eggs and larvae analysis"),
                        "Detection of eggs and larvae")
                .add(ParameterSeriesWriter.class,
                        new ParameterName("SchoolAnalysisModule", "School analysis"),
                        "Properties of detected schools")
                .add(DepthRangeWriter.class,
                        new ParameterName(
                                "StatisticsAnalysisModule",
                                "Statistics analysis"),
                        "Statistics of sv in depth layers");
        // The display module is registered through group("Display"), separately from the analysis
        // chain above.
        registration
                .group("Display")
                .add(DisplayModule.class,
                        new ParameterName("AnalysisDisplayModule",
                                "Analysis display"),
                        "Displays analysis results");
    }
}
