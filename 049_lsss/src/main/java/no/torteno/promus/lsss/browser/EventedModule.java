/*
 * Panel module whose data browser is refreshed when the cursor selection or the school set
 * changes, and when the current school reports finished growth. The browser is built lazily, and
 * every refresh goes through the lazy view's accessLater.
 */
package no.torteno.promus.lsss.browser;

import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.ModulePanel;
import no.torteno.lsss.gui.PanelModule;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.core.DepthCursor;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.StatusChange;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.ui.LazyView;

/**
 * Module showing a data browser that is refreshed when the schools change.
 */
public final class EventedModule extends PanelModule {
    /**
     * Created on first access, with this module passed to the browser.
     */
    private final LazyView<DataBrowser> lazyPanel = new LazyView<>(() -> new DataBrowser(this));
    private final GrowthSession layerSelector;
    private final DepthCursor engineSettings;

    public EventedModule(PromusPlugin plugin, OverlayContext<?> descriptor) {
        super(plugin, descriptor);
        PromusEngine engine = plugin.getEngine();
        engineSettings = engine.getCursor();
        layerSelector = engine.getSchools();
    }

    /**
     * @return the layerSelector
     */
    GrowthSession getLayerSelector() {
        return layerSelector;
    }

    /**
     * @return the settings
     */
    DepthCursor getEngineSettings() {
        return engineSettings;
    }

    @Override
    protected void registerBindings(ListenerRegistry bus) {
        // accessLater hands the refresh to the lazily built browser rather than calling it
        // directly.
        Runnable refresher = () -> lazyPanel.accessLater(DataBrowser::refresh);
        bus.register(refresher, engineSettings.getSelected(), layerSelector.getSchoolsChanged());
        layerSelector.getStatusChanges().addListener(change -> {
            // Only a status change for the current school with progress exactly 100 triggers a
            // refresh; other progress values and other schools are ignored.
            if (change.school().equals(layerSelector.getCurrentSchool()) &&
                change.progress() == 100) {
                refresher.run();
            }
        });
        // Ensure latest schools are displayed
        refresher.run();
    }

    @Override
    public LazyView<? extends ModulePanel> getPanels() {
        return lazyPanel;
    }

}
