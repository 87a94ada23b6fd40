/*
 * Adds a toggle button to the application's test panel and shows the Promus icon; initialization
 * does nothing. Pressing the button disables it and constructs a StressRunner, whose constructor
 * registers the Promus stress actions with the stress tester.
 */
package no.torteno.promus.lsss.stress;

import javax.swing.JToggleButton;

import no.torteno.lsss.LsssApplication;
import no.torteno.lsss.gui.PluginContext;
import no.torteno.lsss.gui.testing.TestPanel;

public class StressPlugin extends no.torteno.lsss.plugins.Plugin {

    StressPlugin(StressFeature feature, LsssApplication app) {
        super(feature, app);
    }

    public no.torteno.tools.resources.icons.IconResource getIcon() {
        return no.torteno.promus.icons.PromusIcons.PROMUS;
    }

    public void initialize(PluginContext context) {
    }

    public void installTools() {
        TestPanel frame = getApplication().getServices().get(TestPanel.class);

        frame.addComponent(() -> {
            JToggleButton button = new JToggleButton("Integrate Promus stress");
            button.addActionListener(ev -> {
                // Disabling the button first means each button creates at most one runner, so the
                // actions are not registered twice.
                button.setEnabled(false);
                new StressRunner(getApplication());
            });
            return button;
        });
    }

}
