package no.privenix.remote.analysis;

import no.torteno.korona.computation.N;
import no.torteno.korona.plugins.c;
import no.torteno.tools.l.C;
import no.privenix.remote.analysis.display.DisplayModule;
import no.privenix.remote.analysis.eggs.EggsAndLarvaeModule;
import no.privenix.remote.export.ParameterSeriesWriter;
import no.privenix.remote.stats.DepthRangeWriter;

/**
 * Registers the three analysis modules and the display module with the registration passed to a.
 */
class LsssRemotePlugin extends c {

    LsssRemotePlugin() {
        super(new C("LsssRemote"));
    }

    @Override
    public void a(N registration) {
        // Analysis modules are chained on the result of registration.a(); each call takes the
        // class, a C and a description.
        registration.a().a(EggsAndLarvaeModule.class,
                        new C("EggsAndLarvaeAnalysisModule",
                                "Eggs and larvae analysis"),
                        "Detection of eggs and larvae")
                .a(ParameterSeriesWriter.class,
                        new C("SchoolAnalysisModule", "School analysis"),
                        "Properties of detected schools")
                .a(DepthRangeWriter.class,
                        new C(
                                "StatisticsAnalysisModule",
                                "Statistics analysis"),
                        "Statistics of sv in depth layers");
        // The display module is registered through a("Display"), separately from the analysis
        // chain above.
        registration
                .a("Display")
                .a(DisplayModule.class,
                        new C("AnalysisDisplayModule",
                                "Analysis display"),
                        "Displays analysis results");
    }
}
