package no.torteno.prombe.lsss.dialog;

import javax.swing.SwingUtilities;

import no.torteno.lsss.Lsss;
import no.torteno.lsss.app.model.processing.preprocessing.Preprocessing;
import no.torteno.prombe.lsss.engine.PrombeEngine;

/**
 * Launcher for the Prombe config file dialog.
 */
public class ConfigDialogLauncher {

	private ConfigDialogLauncher() {
		// This utility class should not be instantiated.
	}

	/**
	 * Opens a dialog for choosing and loading a config file. This method will
	 * return immediately. The dialog will be shown on the AWT event
	 * dispatching thread, after which the engine settings are loaded again.
	 */
	public static void openConfigDialog(PrombeEngine engine) {
		Preprocessing preprocessing = engine.getPreprocessing();
		Lsss lsss = engine.getLsss();
		// The body runs later on the event thread, so the register call below always happens
		// first.
		SwingUtilities.invokeLater(() -> {
			if (preprocessing.getConfigSettings().configFile.isDefined()) {
				preprocessing.getConfigSettings().configFile.getEditor().open(lsss.getMainWindow().getFrame(), true);
				// Settings are reloaded once the editor's open call returns.
				engine.loadSettings();
			}
			else {
				lsss.showMessage(lsss.getMainWindow().getFrame(), "No config file settings.");
			}
		});
		// Registers the preprocessing before the queued dialog code runs.
		lsss.getMainWindow().register(preprocessing);
	}

}
