package no.torteno.promus.lsss.browser.histogram;

import no.torteno.korona.plot.HistogramSource;
import no.torteno.lsss.gui.PluginPanel;
import no.torteno.lsss.gui.ViewHost;
import no.torteno.lsss.gui.ViewPlugin;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.tools.swing.LazyValue;

import org.dom4j.Element;

/**
 * The main class for the LSSS plug-in of the histogram view.
 */
public final class HistogramView extends ViewPlugin {
    /**
     * The panel is created on first request, not in the constructor.
     */
    private final LazyValue<HistogramPanel> lazyPanel = new LazyValue<>(() -> new HistogramPanel(this));

    private final PromusEngine school;
    private final HistogramSource store;


    public HistogramView(PromusPlugin plugin, ViewHost view) {
        super(plugin, view);
        school = plugin.getEngine();
        // The task queue serves as the histogram source; its alpha function is the only state
        // saved in the settings.
        store = school.getTaskQueue();
    }


    @Override
    public boolean isAvailable() {
        // Always offered, whatever the engine state.
        return true;
    }


    @Override
    public Element getSettings() {
        // Settings hold just the alpha function, written to and read back from XML.
        return store.getAlphaFunction().toXml();
    }


    @Override
    public void setSettings(Element element) {
        store.getAlphaFunction().fromXml(element);
    }


    @Override
    public LazyValue<? extends PluginPanel> getLazyPanel() {
        return lazyPanel;
    }


    PromusEngine getSchool() {
        return school;
    }
}
