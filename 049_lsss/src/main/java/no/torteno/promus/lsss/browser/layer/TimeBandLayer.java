/*
 * Draws the ranges of the database's range table as a thin band along the bottom of the echogram.
 * The layer repaints when the table or the view changes. Each repaint builds a new BandPainter
 * from the current interval set, or uses the empty painter when the set is empty.
 */
package no.torteno.promus.lsss.browser.layer;

import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.core.DepthEngine;
import no.torteno.promus.lsss.engine.database.RangeTable;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.interval.IntervalSet;

/**
 * Marks the time ranges stored in the PROMUS database as a thin band.
 */
public final class TimeBandLayer extends EchogramLayer {
    /**
     * BandPainter reads this to convert times to echogram indices.
     */
    final DepthEngine dataSource;

    private final RangeTable database;


    public TimeBandLayer(PromusPlugin plugin, OverlayContext<?> context, EchogramView view) {
        super(context, view);

        PromusEngine engine = plugin.getEngine();

        dataSource = engine.getDepthEngine();
        database = engine.getPingRangeController().getRangeTable();
    }


    @Override
    protected void registerListeners(ListenerRegistry registry) {
        // Table changes and view changes both lead to a repaint, so the band follows scrolling and
        // zooming.
        registry.register(getRepaint(), database.getChanged(), getView().getChanges());
    }


    @Override
    protected Painter createPainter() {
        IntervalSet ranges = database.getRanges();

        // An empty set uses the shared empty painter, so BandPainter is never built without
        // rectangles.
        if (ranges.isEmpty()) {
            return EMPTY_PAINTER;
        }

        return new BandPainter(this, ranges);
    }
}
