/*
 * Provides the histogram panel module. It takes the engine's view settings once at construction
 * and saves only the transfer function held there, turning it into an XML element and reading it
 * back. The histogram panel is built by a supplier that receives this module, and it reaches the
 * engine through getEngine.
 */
package no.torteno.prombe.lsss.histogram;

import no.torteno.korona.view.ViewSettings;
import no.torteno.lsss.gui.ModulePanel;
import no.torteno.lsss.gui.PanelModule;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.tools.ui.LazyView;

import org.dom4j.Element;

/**
 * Panel module whose saved settings are only the transfer function held in the engine's view settings.
 */
public final class HistogramLayer extends PanelModule {

    /**
     * The supplier hands this layer to HistogramPanel, which calls getEngine on it, so the panel
     * depends on engine having been assigned.
     */
    private final LazyView<HistogramPanel> panels = new LazyView<>(() -> new HistogramPanel(HistogramLayer.this));
    private final PrombeEngine engine;
    private final ViewSettings context;

    public HistogramLayer(final PrombeApp app, final OverlayContext parent) {
        super(app, parent);
        this.engine = app.getEngine();
        this.context = engine.getViewSettings();
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public Element getSettings() {
        // setSettings loads the element back into the same shared transfer function instance, so a
        // saved and restored XML round trip changes what every user of these view settings sees.
        return context.getTransferFunction().toXml();
    }

    @Override
    public void setSettings(final Element settings) {
        context.getTransferFunction().fromXml(settings);
    }

    @Override
    public LazyView<? extends ModulePanel> getPanels() {
        return panels;
    }

    PrombeEngine getEngine() {
        return engine;
    }

}
