package no.torteno.promus.lsss.browser;

import no.torteno.lsss.module.ModuleDescriptor;
import no.torteno.tools.ui.View;
import no.torteno.lsss.module.PanelModule;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.core.DepthCursor;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.StatusChange;
import no.torteno.tools.event.EventListener;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.ui.LazyView;

/**
 * Module showing a data browser that is refreshed when the schools change.
 */
public final class EventedModule extends PanelModule {
    /**
     * The browser is built on first use. Refreshes before that do nothing.
     */
    private final LazyView<DataBrowser> lazyPanel = new LazyView(() -> new DataBrowser(this));
    private final GrowthSession layerSelector;
    private final DepthCursor engineSettings;

    public EventedModule(PromusPlugin plugin, ModuleDescriptor descriptor) {
        super(plugin, descriptor);
        PromusEngine engine = plugin.getEngine();
        engineSettings = engine.getIdGenerator();
        layerSelector = engine.getSchoolProcessor();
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

    protected void bindListeners(ListenerRegistry bus) {
        // Refreshes only a panel that has already been created.
        Runnable refresher = () -> lazyPanel.ifCreated(lazyPanel, DataBrowser::refresh);
        bus.bind(engineSettings.getSelected(), refresher);
        bus.bind(layerSelector.getSchoolsChanged(), refresher);
        bus.bind(layerSelector.getStatusChanges(), (EventListener) event -> {
            StatusChange change = (StatusChange) event;
            // Only a status of 100 for the current school triggers a refresh. Other schools and
            // statuses are ignored.
            if (((Object) change.getSchool()).equals(layerSelector.getCurrentSchool()) &&
                change.getStatus() == 100) {
                refresher.run();
            }
        });
        // Ensure latest schools are displayed
        refresher.run();
    }

    public LazyView<? extends View> getPanelCache() {
        return lazyPanel;
    }

}
