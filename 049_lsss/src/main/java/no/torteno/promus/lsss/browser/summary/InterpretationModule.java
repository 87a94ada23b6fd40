/*
 * Supplies one lazily built SummaryPane, wired to the plug-in's engine and to the GrowTool looked
 * up in the host application's components when the panel is first requested. The lookup sits
 * inside the supplier, so making the module needs no grow tool yet.
 */
package no.torteno.promus.lsss.browser.summary;

import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.ModulePanel;
import no.torteno.lsss.gui.PanelModule;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.tools.grow.GrowTool;
import no.torteno.promus.lsss.ui.summary.SummaryContext;
import no.torteno.tools.ui.LazyView;

/**
 * The PROMUS interpretation module: the interpretation pane over the grow tool the plug-in
 * registered among the host's components when it started.
 */
public final class InterpretationModule extends PanelModule {
    private final PromusPlugin plugin;
    /** Made on first use, once the plug-in has started. */
    private final LazyView<SummaryPane> lazyPanel = new LazyView<>(() -> new SummaryPane(this,
            new SummaryContext(getPlugin().getEngine(), getApplication().getComponents().lookup(GrowTool.class))));

    public InterpretationModule(PromusPlugin plugin, OverlayContext<?> context) {
        super(plugin, context);
        this.plugin = plugin;
    }

    /**
     * Read by the lazy panel's supplier; the constructor sets the field before any panel can be
     * requested.
     */
    PromusPlugin getPlugin() {
        return plugin;
    }

    @Override
    public LazyView<? extends ModulePanel> getPanels() {
        return lazyPanel;
    }
}
