/*
 * Exposes a test-only feature plugin that lets a user start the PROFOS stress driver from the
 * debug module. Setup adds a factory to the debug module that builds a toggle button. The first
 * click disables the button and constructs a driver over the school feature's services. The driver
 * registers its actions with the stress module during construction, so one driver is made per
 * button.
 */
package no.torteno.profos.test;

import javax.swing.JToggleButton;

import no.torteno.profos.features.FeatureId;
import no.torteno.profos.features.SchoolPlugin;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.modules.ModuleCollection;
import no.torteno.lsss.modules.test.DebugModule;
import no.torteno.lsss.plugins.FeaturePlugin;

/**
 * PROFOS stress test plugin.
 */
public final class ProfosStressPlugin extends FeaturePlugin {

    /**
     * Create plugin instance.
     *
     * @param service The plugin management service
     * @param lsss The API
     */
    ProfosStressPlugin(ProfosTestService service, LSSS lsss) {
        super(service, lsss);
    }

    @Override
    public String getMainPluginId() {
        // Attaches this plugin to the main PROFOS feature by its persistent id.
        return FeatureId.MAIN.persistentName();
    }

    public SchoolPlugin getFeature() {
        // Looked up on each call through the plugin manager rather than stored.
        return getLSSS().getPluginManager().getFeaturePlugin(SchoolPlugin.class);
    }

    @Override
    public ModuleCollection<?> getModules() {
        // Returns a fresh collection owned by this plugin on every call.
        return new ModuleCollection<>(this);
    }

    @Override
    public void setup() {
        DebugModule debug = getLSSS().getModuleManager().getModule(DebugModule.class);
        debug.add(() -> {
            JToggleButton button = new JToggleButton("Integrate PROFOS stress");
            button.addActionListener(event -> {
                // Disabling before constructing keeps a second click from registering the stress
                // actions twice.
                button.setEnabled(false);
                new ProfosStressDriver(getFeature().getServices());
            });
            return button;
        });
    }

}
