/*
 * Builds Swing UI for preprocessing and transducer settings. createMenu fills a menu through a
 * populate-on-open callback that lists the preprocessing algorithms for one beam type, lets the
 * user pick the current one and edits all their parameters. showParameters edits the transducer
 * settings in a dialog. An accepted change ends with a frame reload or a write-back into the
 * model's settings.
 */
package no.torteno.playback;

import java.awt.Component;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import no.torteno.beam.preprocess.BeamAlgorithm;
import no.torteno.beam.preprocess.PreprocessorManager;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.BeamType;
import no.torteno.tools.param.ParameterSet;
import no.torteno.tools.param.ValueParameter;
import no.torteno.tools.param.gui.ParameterDialog;
import no.torteno.tools.param.gui.ParameterEditor;
import no.torteno.tools.ui.Dialogs;
import no.torteno.tools.swing.icons.MenuIcons;

public final class MenuFactory {

	private MenuFactory() {
	}

	public static JMenu createMenu(String caption, int mnemonic, PlaybackModel model, BeamType dataType, Component parent) {
		JMenu menu = new JMenu(caption);
		menu.setMnemonic(mnemonic);
		Dialogs.populateOnOpen(menu, () -> {
			// The manager is looked up inside the callback, when the menu is populated, not when
			// createMenu runs.
			PreprocessorManager manager = model.getLoader().getBuffer(dataType);
			for (BeamAlgorithm algorithm : manager.getAlgorithms()) {
				// The item for the manager's current algorithm gets a checkmark.
				JMenuItem item = MenuIcons.checkmark(algorithm == manager.getCurrent()).apply(menu.add(algorithm.getContext().getName()));
				item.addActionListener(e -> {
					manager.setCurrent(algorithm);
					model.reloadCurrentFrame();
				});
			}

			menu.addSeparator();
			JMenuItem item = MenuIcons.EDIT.apply(menu.add("Edit preprocessing parameters..."));
			item.addActionListener(e -> {
				ParameterDialog dialog = new ParameterDialog(parent, "Preprocessing parameters", manager);
				// The children of all algorithms go into one editor as a flat list; a child that
				// is not a ValueParameter throws ClassCastException while the list is built. Only
				// an accepted dialog increments the manager and reloads the frame.
				if (dialog.content(new ParameterEditor(manager.getAlgorithms().stream()
						.flatMap(a -> a.getChildren().stream())
						.map(c -> (ValueParameter<?>) c).toList()).getEditorComponent()).show()) {
					manager.increment();
					model.reloadCurrentFrame();
				}
			});
		});
		return menu;
	}

	public static void showParameters(PlaybackModel model, java.awt.Component parent) {
		ProfosTransducerSettings transducerSettings = model.getTransducerSettings();
		// The form edits a copy; its values reach the settings only when the dialog is accepted.
		ProfosTransducerSettings edited = new ProfosTransducerSettings(transducerSettings.toElement());
		ParameterEditor params = new ParameterEditor(
				(List<? extends ValueParameter<?>>) new ParameterSet(edited).getParameters());

		if (new ParameterDialog(parent, "PROFOS transducer", transducerSettings)
				.content(params.getEditorComponent())
				.show()) {
			// Cancelling leaves the settings untouched; acceptance copies the edited values back
			// through an element round trip.
			transducerSettings.fromElement(edited.toElement());
		}
	}
}
