// Stand-in for the desktop host's phantom echogram overlay base: an overlay drawn over one phantom echogram module's view.
package no.torteno.lsss.phantom.echogram;

import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;

public abstract class BasePhantomOverlay extends EchogramLayer {
    private final BasePhantomEchogramModule module;

    protected BasePhantomOverlay(OverlayContext<?> context, BasePhantomEchogramModule module) {
        super(context, module.getEchogramView());
        this.module = module;
    }

    public BasePhantomEchogramModule getModule() {
        return module;
    }

    /** The phantom echogram browser the overlay is drawn in: its module. */
    protected BasePhantomEchogramModule getBrowser() {
        return module;
    }

    @Override
    public BasePhantomEchogramView getView() {
        return (BasePhantomEchogramView) super.getView();
    }
}
