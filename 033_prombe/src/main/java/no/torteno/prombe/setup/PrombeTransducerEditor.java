/*
 * Editor that loads the transducer settings file into a PrombeTransducer, shows it in a parameter
 * dialog and writes it back when the user confirms. createDefault does the same starting from
 * default values.
 */
package no.torteno.prombe.setup;

import java.awt.Component;
import java.io.IOException;
import java.util.List;

import no.torteno.korona.config.ConfigContext;
import no.torteno.korona.config.ConfigEditor;
import no.torteno.tools.param.gui.ParameterDialog;
import no.torteno.tools.param.gui.ParameterEditor;
import no.torteno.tools.ui.Dialogs;
import no.torteno.tools.xml.XmlFiles;

import org.jetbrains.annotations.Nullable;

final class PrombeTransducerEditor
	extends ConfigEditor {
	PrombeTransducerEditor(PrombeTransducerConfig cfg, ConfigContext inf) {
		super(cfg, inf);
	}

	@Override
	public boolean validateAndStore(@Nullable Component parent, boolean cancelable) {
		var tra = new PrombeTransducer();
		try {
			tra.fromElement(XmlFiles.read(getFile()).getRootElement());
		} catch (IOException ex) {
			// A read failure is reported but does not stop editing: the dialog still opens,
			// showing default values.
			Dialogs.showError(parent, "Error reading file " + getFile(), ex);
		}
		return validate(parent, cancelable, tra);
	}

	@Override
	public boolean createDefault(@Nullable Component parent) {
		return validate(parent, true, new PrombeTransducer());
	}

	/**
	 * The blind-zone field can be edited only when the dialog is cancelable, and createDefault
	 * always passes true. Settings are written only when the dialog returns true, and that result
	 * is returned.
	 */
	private boolean validate(@Nullable Component parent, boolean cancelable, PrombeTransducer tra) {
		var enab = new ParameterEditor(List.of(tra.blindZone));
		enab.getInputComponent(tra.blindZone).setEnabled(cancelable);
		var ok = new ParameterDialog(parent, getService().getDescriptor().getTitle(), tra)
			.content(enab.getEditorComponent()).show();
		if (ok) {
			getWriter().write(parent, tra.toElement());
		}
		return ok;
	}
}
