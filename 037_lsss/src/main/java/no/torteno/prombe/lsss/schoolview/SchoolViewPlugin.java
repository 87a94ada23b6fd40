/*
 * Plugin that builds the school panel lazily and routes each engine event to the matching panel
 * refresh. Selection changes refresh the views, registry updates redraw rows, and registry changes
 * reconcile the list. Display or database status changes update the buttons.
 */
package no.torteno.prombe.lsss.schoolview;

import no.torteno.lsss.gui.PanelPlugin;
import no.torteno.lsss.gui.PluginContext;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.tools.binding.Binder;
import no.torteno.tools.binding.EventSource;
import no.torteno.tools.swing.Lazy;

public class SchoolViewPlugin extends PanelPlugin {
    private final Lazy<SchoolPanel> panel;

    public SchoolViewPlugin(PluginContext context) {
        super(context);
        // The panel is built on first request, not together with the plugin.
        this.panel = new Lazy<SchoolPanel>(() -> new SchoolPanel(this));
    }

    @Override
    protected void bindData(Binder binder) {
        PrombeEngine engine = getPlugin(PrombePlugin.class).getEngine();
        binder.bind((EventSource) engine.getResultWriter().getChangeSource(), panel.action(SchoolPanel::refreshViews));
        binder.bind(engine.getResultSink().getUpdateSource(), panel.action(SchoolPanel::fireModelUpdated));
        binder.bind((EventSource) engine.getResultSink().getChangeSource(), panel.action(SchoolPanel::refreshModel));
        binder.bindAll(panel.action(SchoolPanel::refreshButtons), getContext().getDisplay().getChangeSource(), (EventSource) engine.getDatabase().getStatus().getChangeSource());
    }

    @Override
    protected void refreshPanel() {
        // Only a panel that already exists is refreshed here, and a panel built later fills itself
        // in its constructor.
        panel.ifCreated(SchoolPanel::refreshAll);
    }

    public Lazy<SchoolPanel> getPanel() {
        return panel;
    }
}
