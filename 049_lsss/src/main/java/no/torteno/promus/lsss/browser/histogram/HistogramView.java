/*
 * A plug-in module for the histogram view that is always visible. Its settings are the transfer
 * function of the engine's view settings, written to and read from XML. The panel comes from a
 * LazyView whose supplier builds a HistogramPanel for this module. That panel gets the engine back
 * through getSchool.
 */
package no.torteno.promus.lsss.browser.histogram;

import no.torteno.korona.view.ViewSettings;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.ModulePanel;
import no.torteno.lsss.gui.PanelModule;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.tools.ui.LazyView;

import org.dom4j.Element;

/**
 * The main class for the LSSS plug-in of the histogram view.
 */
public final class HistogramView extends PanelModule {
    /**
     * The supplier hands this module to the panel, which uses it to reach the engine and the
     * application's views.
     */
    private final LazyView<HistogramPanel> lazyPanel = new LazyView<>(() -> new HistogramPanel(this));

    private final PromusEngine school;
    private final ViewSettings store;


    public HistogramView(PromusPlugin plugin, OverlayContext<?> context) {
        super(plugin, context);
        school = plugin.getEngine();
        store = school.getViewSettings();
    }


    @Override
    public boolean isVisible() {
        return true;
    }


    @Override
    public Element getSettings() {
        // Saving and restoring settings both go through the same transfer function object, so
        // restoring changes the view settings shared with the engine.
        return store.getTransferFunction().toXml();
    }


    @Override
    public void setSettings(Element element) {
        store.getTransferFunction().fromXml(element);
    }


    @Override
    public LazyView<? extends ModulePanel> getPanels() {
        return lazyPanel;
    }


    PromusEngine getSchool() {
        return school;
    }
}
