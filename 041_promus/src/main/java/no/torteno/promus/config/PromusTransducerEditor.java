/*
 * Dialog-based editor for the transducer setup. It loads the stored XML into a fresh
 * PromusTransducerConfig, or starts from defaults, and shows its three parameters in a
 * ParameterDialog. It writes the result through the service's writer only when the user confirms.
 */
package no.torteno.promus.config;

import java.awt.Component;
import java.io.IOException;
import java.util.List;

import no.torteno.korona.config.ConfigEditor;
import no.torteno.korona.config.ConfigContext;
import no.torteno.tools.param.gui.ParameterDialog;
import no.torteno.tools.param.gui.ParameterEditor;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.ui.Dialogs;
import no.torteno.tools.xml.XmlFiles;

import org.jetbrains.annotations.Nullable;

final class PromusTransducerEditor extends ConfigEditor {
    PromusTransducerEditor(PromusTransducerSetup configuration, ConfigContext sessionStarter) {
        super(configuration, sessionStarter);
    }

    @Override
    public boolean validateAndStore(@Nullable Component parent, boolean allowOverwrite) {
        PromusTransducerConfig config = new PromusTransducerConfig();

        // If the file cannot be read, an error dialog is shown and the dialog still opens with the
        // default values of the new config.
        try {
            config.fromElement(XmlFiles.read(getFile()).getRootElement());
        } catch (IOException e) {
            Dialogs.showError(parent, "Error reading file " + getFile(), e);
        }

        return runValidation(parent, allowOverwrite, config);
    }

    @Override
    public boolean createDefault(@Nullable Component parent) {
        // Starts from default values, and editing is always allowed here.
        return runValidation(parent, true, new PromusTransducerConfig());
    }

    /**
     * Returns whether the user confirmed the dialog; only in that case is the edited config turned
     * into an element with toElement and passed to the writer.
     */
    private boolean runValidation(@Nullable Component parent, boolean allowOverwrite, PromusTransducerConfig config) {
        List<FloatValueParameter> parameters = List.of(config.verticalOffset, config.blindZone, config.orientation);
        ParameterEditor model = new ParameterEditor(parameters);
        // The fields can be changed only when overwriting is allowed.
        parameters.forEach(parameter -> model.getInputComponent(parameter).setEnabled(allowOverwrite));
        boolean ok = new ParameterDialog(parent, getService().getDescriptor().getTitle(), config)
                .content(model.getEditorComponent()).show();

        if (ok)
            getWriter().write(parent, config.toElement());

        return ok;
    }
}
