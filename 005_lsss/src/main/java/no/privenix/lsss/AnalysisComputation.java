/*
 * Connects a BaseAnalysisModule to its shared ResultWriter: each record passed to a(f) goes to the
 * writer's accumulate, and a() calls the writer's flush only while the module still reports a
 * rebuild pending.
 */
package no.privenix.lsss;

import no.torteno.korona.computation.Z;
import no.torteno.korona.computation.l;
import no.torteno.korona.data.e.f;
import no.torteno.korona.data.e.u;

final class AnalysisComputation extends Z {
    private final BaseAnalysisModule module;
    private final ResultWriter writer;


    AnalysisComputation(BaseAnalysisModule module, l context, u filter, ResultWriter writer) {
        super(module, context, filter);
        this.module = module;
        this.writer = writer;
    }


    @Override
    protected void a(f dataRecord) {
        writer.accumulate(dataRecord);
    }


    @Override
    protected void a() {
        if (module.isRebuildPending())
            writer.flush();
    }
}
