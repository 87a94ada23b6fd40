/*
 * Places a toggle button on the host toolbar; pressing it builds the stress task, whose
 * constructor registers the menu actions.
 */
package no.torteno.profos;

import javax.swing.JToggleButton;

import no.torteno.lsss.Application;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.view.Configuration;
import no.torteno.lsss.view.tools.Toolbar;
import no.torteno.profos.gui.ProfosCategories;
import no.torteno.tools.swing.category.Category;

/** Entry into PROFOS stresstest. */
public class ProfosTestPlugin extends Plugin {
	ProfosTestPlugin(final ProfosFeature parent, final Application host) {
		super(parent, host);
	}

	@Override
	public Category getCategory() {
		return ProfosCategories.PROFOS;
	}

	@Override
	public void configure(final Configuration config) {
	}

	@Override
	public void registerButton() {
		getApplication().getViews().get(Toolbar.class).addComponent(() -> {
			final JToggleButton result = new JToggleButton("Integrate PROFOS stress");
			result.addActionListener(action -> {
				// Disabling the button before building the task stops a second press from
				// registering the menu actions again.
				result.setEnabled(false);
				new ProfosTask(getApplication());
			});
			return result;
		});
	}
}
