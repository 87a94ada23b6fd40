/*
 * An echogram layer that outlines the time ranges of an optional school summary selection and an
 * optional scatter selection. setSelection stores both and requests a repaint. Each createPainter
 * call builds a new PathBuilder from the stored values, so the outlines always reflect the latest
 * selection.
 */
package no.torteno.promus.lsss.browser.layer;

import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.core.DepthEngine;
import no.torteno.promus.lsss.engine.database.ScatterSelection;
import no.torteno.promus.lsss.engine.database.summary.IntervalSummaryFacade;

import org.jetbrains.annotations.Nullable;

/**
 * Outlines the time ranges of the selected school summaries and pelagic scatters.
 */
public final class ScatterView extends EchogramLayer {
    /**
     * PathBuilder uses this for range conversions and for the echo grid when placing scatters.
     */
    final DepthEngine dataSource;

    @Nullable
    IntervalSummaryFacade schoolSelection;

    @Nullable
    ScatterSelection dataSelection;


    public ScatterView(PromusPlugin plugin, OverlayContext<?> context, EchogramView view) {
        super(context, view);
        dataSource = plugin.getEngine().getDepthEngine();
    }


    /**
     * Sets the selection shown by this plot item.
     */
    public void setSelection(@Nullable IntervalSummaryFacade school, @Nullable ScatterSelection data) {
        schoolSelection = school;
        dataSelection = data;
        // Triggers a repaint so the next painter reflects the new pair; passing two nulls clears
        // the outlines.
        getRepaint().run();
    }


    @Override
    protected Painter createPainter() {
        return new PathBuilder(this).buildLayer();
    }
}
