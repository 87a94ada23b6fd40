/*
 * Echogram layer that outlines the stored PROMBE ping ranges and the pelagic scatter rows. It
 * repaints when the database state or the view changes. Each repaint builds a new
 * ScatterPathBuilder, which reads this layer's database and session fields directly and rebuilds
 * the whole path from scratch.
 */
package no.torteno.prombe.lsss.schools;

import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.database.PingRangeState;
import no.torteno.prombe.lsss.engine.core.EngineSession;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.event.ListenerRegistry;

/**
 * Outlines the stored PROMBE ping ranges and the pelagic scatter data on the echogram.
 */
public final class ScatterLayer extends EchogramLayer {

    /**
     * These fields are package-visible so that ScatterPathBuilder can read the ranges, the table
     * data and the session timeline.
     */
    final PingRangeState database;
    final EngineSession session;

    public ScatterLayer(final PrombeApp app, final OverlayContext parent, final EchogramView clientProps) {
        super(parent, clientProps);
        PrombeEngine engine = app.getEngine();
        this.database = engine.getDatabase().getState();
        this.session = engine.getSession();
    }

    @Override
    protected void registerListeners(final ListenerRegistry binder) {
        binder.register(getRepaint(), new Object[]{
            database.getListeners(),
            getView().getChanges()
        });
    }

    @Override
    protected Painter createPainter() {
        return new ScatterPathBuilder(this).buildDrawable();
    }

}
