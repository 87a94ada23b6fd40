/*
 * Plugin that adds a toolbar toggle button. When pressed, the button disables itself and starts a
 * RandomActionDriver on the engine of the PROMBE plugin found through the host. The plugin is
 * named after the PROMBE feature and adds nothing to the display tree.
 */
package no.torteno.prombe.lsss.stresstest;

import javax.swing.JToggleButton;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.config.tree.display.DisplayTree;
import no.torteno.lsss.ui.tools.ToolbarRegistry;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.prombe.lsss.PrombeFeatureService;

public final class IntegrationPlugin extends Plugin {

	IntegrationPlugin(PromBeTestFeature factory, LsssContext app) {
		super(factory, app);
	}
	
	@Override
	public String pluginName() {
		return PrombeFeatureService.featureInfo.getName();
	}
	
	public PrombeApp getPromBe() {
		return getHost().getPlugin(PrombeApp.class);
	}
	
	@Override
	public void configure(DisplayTree registry) {
	}
	
	@Override public void addToggleButton() {
		getHost().getComponents().lookup(ToolbarRegistry.class).addComponent(() -> {
			final JToggleButton button = new JToggleButton("Integrate PROMBE stress");
			button.addActionListener(event -> {
				// Disabling the button first means a second press cannot register the random
				// actions again.
				button.setEnabled(false);
				new RandomActionDriver(getPromBe().getEngine());
			});
			return button;
		});
	}
	
}
