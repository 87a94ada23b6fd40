package no.torteno.promus.lsss.browser.echogram.layers;

import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.view.echogram.layer.painters.EchogramDataPainter;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.browser.echogram.PhantomEchogram;

/**
 * Shows the pings the engine's exclusions leave out of the PROMUS data.
 */
public final class DepthLimitLayer extends EchogramDataPainter {
    public DepthLimitLayer(PromusPlugin plugin, OverlayContext<?> context, PhantomEchogram parent) {
        super(plugin, context, parent.getEchogramView(), plugin.getEngine().getDataFileLabels());
    }
}
