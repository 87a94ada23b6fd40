/*
 * Registers the plugin under the name "LsssRemote" and describes four analysis modules to the
 * module lookup: three at the top level and one in a "Display" group. Each entry carries the
 * NO_MODIFICATION category.
 */
package no.privenix.analysis;

import java.util.Set;

import no.torteno.korona.computation.ModuleCategory;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.tools.parameter.Name;
import no.privenix.analysis.layers.EggsAndLarvaeModule;
import no.privenix.analysis.regions.SchoolAnalysisModule;
import no.privenix.analysis.session.AnalysisDisplayModule;
import no.privenix.analysis.statistics.StatisticsAnalysisModule;

/**
 * Registers analysis modules with Korona's module plugin lookup mechanism.
 */
final class AnalysisModulePlugin extends ModulePlugin {
    AnalysisModulePlugin() {
        super(new Name("LsssRemote"));
    }
    
    public void addModuleInfos(ModuleInfoCollector mic) {
        // Each add call takes the module class, a Name with an id and a label, a category set and
        // a description, and the calls chain on the collector returned by top().
        mic.top()
                .add(EggsAndLarvaeModule.class, new Name("EggsAndLarvaeAnalysisModule", "Eggs and larvae analysis"), Set.of(ModuleCategory.NO_MODIFICATION), "Detection of eggs and larvae")
                .add(SchoolAnalysisModule.class, new Name("SchoolAnalysisModule", "School analysis"), Set.of(ModuleCategory.NO_MODIFICATION), "Properties of detected schools")
                .add(StatisticsAnalysisModule.class, new Name("StatisticsAnalysisModule", "Statistics analysis"), Set.of(ModuleCategory.NO_MODIFICATION), "Statistics of sv in depth layers");
        // group("Display") lists the display module under its own group instead of among the three
        // analysis modules.
        mic.group("Display")
                .add(AnalysisDisplayModule.class, new Name("AnalysisDisplayModule", "Analysis display"), Set.of(ModuleCategory.NO_MODIFICATION), "Displays analysis results");
    }
    
}
