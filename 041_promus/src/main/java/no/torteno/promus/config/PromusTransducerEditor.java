package no.torteno.promus.config;

import java.awt.Component;
import java.io.IOException;

import no.torteno.korona.config.ConfigEditor;
import no.torteno.korona.config.SessionStarter;
import no.torteno.tools.params.dialog.ParameterDialog;
import no.torteno.tools.params.dialog.ParameterDialogModel;
import no.torteno.tools.swing.ErrorDialogs;
import no.torteno.tools.xml.XmlFiles;

import org.jetbrains.annotations.Nullable;

final class PromusTransducerEditor extends ConfigEditor {
    PromusTransducerEditor(PromusTransducerSetup configuration, SessionStarter sessionStarter) {
        super(configuration, sessionStarter);
    }

    @Override
    public boolean loadAndValidate(@Nullable Component parent, boolean allowOverwrite) {
        PromusTransducerConfig config = new PromusTransducerConfig();

        // A read error is shown to the user but not rethrown, so the dialog then opens on default
        // values.
        try {
            config.read(XmlFiles.read(getFile()).getRootElement());
        } catch (IOException e) {
            ErrorDialogs.show(parent, "Error reading file " + getFile(), e);
        }

        return runValidation(parent, allowOverwrite, config);
    }

    @Override
    public boolean validate(@Nullable Component parent) {
        // Without a file, validation starts from defaults and always permits overwriting.
        return runValidation(parent, true, new PromusTransducerConfig());
    }

    private boolean runValidation(@Nullable Component parent, boolean allowOverwrite, PromusTransducerConfig config) {
        ParameterDialogModel model = new ParameterDialogModel(config);
        // The overwrite answer ignores what would be overwritten and only follows allowOverwrite.
        model.getOverwritePolicy().set(what -> allowOverwrite);
        boolean ok = new ParameterDialog(parent, getConfiguration().getDescriptor().getLabel(), config)
                .onApply(model::apply).withView(model.getView()).show();

        // Saves only when the dialog is confirmed. Cancelling leaves the stored file as it was.
        if (ok)
            getStorage().save(parent, config.toXml());

        return ok;
    }
}
