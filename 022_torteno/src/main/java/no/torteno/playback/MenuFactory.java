package no.torteno.playback;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import no.torteno.omni.model.analysis.AnalysisInfo;
import no.torteno.omni.model.analysis.AnalysisSettings;
import no.torteno.omni.model.data.preprocessing.Preprocessor;
import no.torteno.omni.model.data.preprocessing.PreprocessorSet;
import no.torteno.profos.model.BeamType;
import no.torteno.tools.params.editor.ParameterDialog;
import no.torteno.tools.params.editor.ParameterForm;
import no.torteno.tools.params.editor.ParameterPanelBuilder;
import no.torteno.tools.ui.Dialogs;
import no.torteno.tools.swing.icons.MenuIcons;

/**
 * Builds playback menus and dialogs; it has static methods only.
 */
public final class MenuFactory {

	private MenuFactory() {
	}

	public static JMenu createMenu(String caption, int mnemonic, PlaybackModel model, BeamType dataType, Component parent) {
		JMenu menu = new JMenu(caption);
		menu.setMnemonic(mnemonic);
		// Items are built when the menu opens, so the check mark follows the selection at that
		// time.
		Dialogs.populateOnOpen(menu, () -> {
			PreprocessorSet l = model.getLayers().forType(dataType);
			for (Preprocessor p : l.getOptions()) {
				MenuIcons menuItemHandler = MenuIcons.checkmark(p == l.getSelected());
				JMenuItem item = (JMenuItem) menuItemHandler.apply(menu.add(p.getDescriptor().getName()));
				item.addActionListener(e -> {
					l.select(p);
					// Reloads so the current frame is shown with the newly selected preprocessor.
					model.reloadCurrentFrame();
				});
			}

			menu.addSeparator();
			MenuIcons presentationHandler = MenuIcons.EDIT;
			JMenuItem item = (JMenuItem) presentationHandler.apply(menu.add("Edit preprocessing parameters..."));
			item.addActionListener(e -> {
				ParameterDialog dialog = new ParameterDialog(parent, "Preprocessing parameters", l);
				// Parameters are applied and the frame is reloaded only when the dialog returns
				// true.
				if (dialog.setContent(new ParameterPanelBuilder().build(l.getOptions())).showDialog()) {
					l.applyParameters();
					model.reloadCurrentFrame();
				}
			});
		});
		return menu;
	}

	public static void showParameters(PlaybackModel model, java.awt.Component parent) {
		AnalysisSettings commandQueue = model.getCommandQueue();
		ParameterForm params = new ParameterForm(commandQueue.getParameters());

		// Form values reach the settings only through onAccept.
		new ParameterDialog(parent, AnalysisInfo.SETTINGS.getTitle(), commandQueue)
				.onAccept(params::apply)
				.setContent(params.getComponent())
				.showDialog();
	}
}
