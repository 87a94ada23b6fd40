/*
 * Plug-in that registers under the name of the PROFOS feature key and adds one toolbar toggle
 * button. Clicking the button disables it and creates ProfosActions over the data of the
 * ProfosPlugin found in the application. Its settings are a plain PluginSettings for this plug-in.
 */
package no.torteno.profos;

import javax.swing.JToggleButton;

import no.torteno.profos.plugin.ProfosFeatureService;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.ui.PluginSettings;
import no.torteno.lsss.ui.tools.ToolbarRegistry;

/**
 * Plug-in that adds a button for starting the PROFOS stress actions.
 */
public final class ProfosTestPlugin extends Plugin {

    ProfosTestPlugin(ProfosFeature feature, LsssContext context) {
        super(feature, context);
    }

    @Override
    public String pluginName() {
        // The name comes from ProfosFeatureService.profosKey, not from this class.
        return ProfosFeatureService.profosKey.getName();
    }

    public ProfosPlugin getIntegrator() {
        // Looked up again on every call, not cached.
        return getApplication().getPlugin(ProfosPlugin.class);
    }

    @Override
    public PluginSettings<?> createSettings() {
        return new PluginSettings<>(this);
    }

    /**
     * Adds a toggle button that, when clicked, disables itself and registers
     * the PROFOS stress actions.
     */
    @Override
    public void addToggleButton() {
        ToolbarRegistry menu = getApplication().getComponents().lookup(ToolbarRegistry.class);
        // The supplier builds the button when the toolbar asks for it.
        menu.addComponent(() -> {
            JToggleButton button = new JToggleButton("Integrate PROFOS stress");
            button.addActionListener(e -> {
                // Disabling first means one button registers the actions only once; each further
                // ProfosActions would register them again.
                button.setEnabled(false);
                // The ProfosPlugin is looked up at click time, not when the button is built; the
                // ProfosActions object is not kept here.
                new ProfosActions(getIntegrator().getProfosData());
            });
            return button;
        });
    }

}
