/*
 * Display module whose component comes from views, which is built with TabbedResultView::new. Its
 * b(l, u) starts a DisplayComputation that fills those views with analysis results.
 */
package no.privenix.lsss.display;

import javax.swing.JComponent;

import no.torteno.korona.computation.Z;
import no.torteno.korona.computation.e.e;
import no.torteno.korona.computation.l;
import no.torteno.korona.data.e.u;
import no.torteno.tools.s.aB;

/**
 * A display module which shows results from all active {@link no.privenix.lsss.BaseAnalysisModule} instances
 */
public final class AnalysisDisplayModule extends e {
    final aB<TabbedResultView> views = new aB<>(TabbedResultView::new);


    @Override
    public JComponent a() {
        return views.d();
    }


    @Override
    protected Z b(l context, u filter) {
        return new DisplayComputation(this, context, filter);
    }
}
