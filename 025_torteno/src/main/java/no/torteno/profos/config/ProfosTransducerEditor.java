/*
 * Dialog editor for the transducer XML file. Parameters are read from the file or left at their
 * defaults, shown in a form, and written back only when the dialog returns true.
 */
package no.torteno.profos.config;

import java.awt.Component;
import java.io.IOException;

import no.torteno.korona.config.ConfigContext;
import no.torteno.korona.config.ConfigEditor;
import no.torteno.tools.dialogs.ErrorDialog;
import no.torteno.tools.parameters.editor.ParameterDialog;
import no.torteno.tools.parameters.editor.ParameterForm;
import no.torteno.tools.xml.XmlFiles;

import org.jspecify.annotations.Nullable;

final class ProfosTransducerEditor extends ConfigEditor {

    ProfosTransducerEditor(final ProfosTransducerConfig transducer, final ConfigContext config) {
        super(transducer, config);
    }

    @Override
    public boolean editWithParameters(@Nullable Component parent, boolean canModify) {
        final ProfosTransducerParams params = new ProfosTransducerParams();
        try {
            // A read failure is reported to the user, but editing still goes ahead with the
            // parameters as they stand after the failed read.
            params.read(XmlFiles.read(getFile()).getRootElement());
        } catch (IOException ex) {
            ErrorDialog.show(parent, "Error reading file " + getFile(), ex);
        }
        return runEditing(parent, canModify, params);
    }

    @Override
    public boolean editDefault(@Nullable Component parent) {
        // Starts from a fresh parameter set, so the dialog shows default values and every field is
        // editable.
        return runEditing(parent, true, new ProfosTransducerParams());
    }

    private boolean runEditing(@Nullable Component parent, boolean canModify, final ProfosTransducerParams params) {
        final ParameterForm paramsForm = new ParameterForm(params.getParameters());
        // The rule ignores the parameter and returns canModify, so a read-only call locks every
        // field at once.
        paramsForm.getEditableRule().set(parameter -> canModify);

        final boolean res = new ParameterDialog(parent, getService().getServiceName().getDisplayName(), params)
                .withContent(paramsForm::createComponent).withValidity(paramsForm.getValidity()).showDialog();

        if (res) {
            getWriter().write(parent, params.toDocument());
        }
        return res;
    }
}
