/*
 * Publishes the text of each selected BaseAnalysisModule to the display's views. The constructor
 * picks the modules and sets one tab per module. Records trigger a publish at most about once per
 * second, and a() publishes unconditionally.
 */
package no.privenix.lsss.display;

import java.util.List;

import no.torteno.korona.computation.Z;
import no.torteno.korona.computation.l;
import no.torteno.korona.data.e.f;
import no.torteno.korona.data.e.u;
import no.privenix.lsss.BaseAnalysisModule;

final class DisplayComputation extends Z {
    private final AnalysisDisplayModule display;
    private final List<BaseAnalysisModule> modules;

    private long lastUpdateMillis;


    DisplayComputation(AnalysisDisplayModule display, l context, u filter) {
        super(display, context, filter);
        this.display = display;
        modules = context.a().b(BaseAnalysisModule.class)
            .filter(m -> m.h.g()).toList();
        display.views.c(v -> v.setModules(modules));
    }


    @Override
    protected void a(f dataRecord) {
        long now = System.currentTimeMillis();
        // lastUpdateMillis starts at 0, so the first record publishes. After a publish at time t,
        // a record at t + 500 ms is skipped and one at t + 1001 ms publishes.
        if (now > lastUpdateMillis + 1000) {
            publish();
            lastUpdateMillis = now;
        }
    }


    @Override
    protected void a() {
        publish();
    }


    private void publish() {
        List<String> texts = modules.stream()
            .map(BaseAnalysisModule::getResultsAsString)
            .toList();
        display.views.c(v -> v.setTexts(texts));
    }
}
