package no.torteno.promus.lsss.browser.echogram.layers;

import no.torteno.lsss.gui.echogram.layer.LayerContext;
import no.torteno.lsss.gui.echogram.layer.base.ProgressLayer;
import no.torteno.lsss.view.ViewContainer;
import no.torteno.promus.lsss.PromusPlugin;

/**
 * Shows the progress of the engine's progress source.
 */
public final class DepthLimitLayer extends ProgressLayer {
    public DepthLimitLayer(PromusPlugin plugin, ViewContainer parent, LayerContext context) {
        super(plugin, parent, context, plugin.getEngine().getProgress());
    }
}
