/*
 * A chart page showing Prombe results, with its context, layer display settings and time selection
 * taken from the plugin's engine.
 */
package no.torteno.prombe.lsss.view;

import no.torteno.lsss.gui.PluginContext;
import no.torteno.lsss.view.page.chart.ChartPage;
import no.torteno.lsss.view.page.chart.PageContext;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.config.PrombeDataSetSettings;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.tools.display.DisplaySettings;
import no.torteno.tools.swing.LazyValue;

/**
 * A page for reviewing Prombe calculation results.
 */
public class SchoolPage extends ChartPage {

	/**
	 * This initializer runs only after the super constructor returns, so the field is still null
	 * during that call.
	 */
	final PrombeEngine engine = ((PrombePlugin) getPlugin(PrombePlugin.class)).getEngine();
	/**
	 * The popup menu is built on first use.
	 */
	private final LazyValue<PagePopupMenu> menuFactory = new LazyValue<>(() -> new PagePopupMenu(this));

	/**
	 * @param context the application context
	 */
	public SchoolPage(PluginContext context) {
		// createContext is static and fetches the engine from the context itself because the
		// engine field does not exist yet at this point.
		super(context, createContext(context));
	}

	private static PageContext createContext(PluginContext context) {
		PrombeEngine engine = ((PrombePlugin) context.getPlugin()).getEngine();
		PrombeDataSetSettings settings = engine.getSettings();
		return new PageContext(engine.getLsss(), settings.getSelectionManager(), settings.getWorkLoader().getExecutor());
	}

	public LazyValue<PagePopupMenu> menus() {
		return menuFactory;
	}

	@Override
	protected DisplaySettings getLayerSettings() {
		return engine.getSettings().getDisplaySettings(PrombePlugin.PHANTOM_DIR);
	}

	@Override
	public void selectTime(long newTime) {
		// Time selection moves the engine's sample selector to the chosen time.
		engine.getSampleSelector().setLevelAt(newTime);
	}

}
