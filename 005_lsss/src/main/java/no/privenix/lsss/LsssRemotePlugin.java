/*
 * Plugin that registers the LSSS Remote modules. Its a(Q) adds three analysis module classes
 * through the builder returned by registrar.a(), and adds the display module through
 * registrar.a("Display"). Each registration gives a key, a display label, the set EnumSet.of(u.e)
 * and a one-line description.
 */
package no.privenix.lsss;

import java.util.EnumSet;

import no.torteno.korona.computation.Q;
import no.torteno.korona.computation.u;
import no.torteno.korona.plugins.c;
import no.torteno.tools.m.B;
import no.privenix.lsss.analysis.EggsAndLarvaeAnalysisModule;
import no.privenix.lsss.display.AnalysisDisplayModule;
import no.privenix.lsss.remote.modules.school.SchoolAnalysisModule;
import no.privenix.lsss.remote.modules.statistics.StatisticsAnalysisModule;

final class LsssRemotePlugin extends c {

    /**
     * Creates an instance of this object.
     */
    LsssRemotePlugin() {
        super(new B("LsssRemote"));
    }


    @Override
    public void a(Q registrar) {
        // Each key string passed to B here equals the simple name of the class registered with it.
        registrar.a()
            .a(EggsAndLarvaeAnalysisModule.class, new B("EggsAndLarvaeAnalysisModule", "Eggs and larvae analysis"),
                EnumSet.of(u.e), "Detection of eggs and larvae")
            .a(SchoolAnalysisModule.class, new B("SchoolAnalysisModule", "School analysis"),
                EnumSet.of(u.e), "Properties of detected schools")
            .a(StatisticsAnalysisModule.class, new B("StatisticsAnalysisModule", "Statistics analysis"),
                EnumSet.of(u.e), "Statistics of sv in depth layers");

        registrar.a("Display")
            .a(AnalysisDisplayModule.class, new B("AnalysisDisplayModule", "Analysis display"),
                EnumSet.of(u.e), "Displays analysis results");
    }

}
