package no.torteno.profos.config;

import java.awt.Component;
import java.io.IOException;
import java.util.List;

import no.torteno.korona.config.ConfigContext;
import no.torteno.korona.config.ConfigEditor;
import no.torteno.tools.param.ParameterSet;
import no.torteno.tools.param.ValueParameter;
import no.torteno.tools.param.gui.ParameterDialog;
import no.torteno.tools.param.gui.ParameterEditor;
import no.torteno.tools.ui.Dialogs;
import no.torteno.tools.xml.XmlReader;

/**
 * Dialog editor for the transducer settings. Accepted changes are written through the base
 * editor's writer.
 */
class ProfosTransducerEditor extends ConfigEditor
{
    private final ProfosTransducerConfig config;

    ProfosTransducerEditor(final ProfosTransducerConfig config, final ConfigContext context)
    {
        super(config, context);
        this.config = config;
    }

    @Override
    public boolean validateAndStore(final Component parent, final boolean deleteAllowed)
    {
        final ProfosTransducerSettings settings = new ProfosTransducerSettings();
        try {
            settings.fromElement(XmlReader.read(getFile().toUri().toURL()).getRootElement());
        }
        catch (IOException e) {
            // A read failure is reported but does not abort. The dialog still opens, using the
            // defaults for anything not read.
            Dialogs.showError(parent, "Error reading file " + getFile(), e);
        }
        return runDialog(parent, deleteAllowed, settings);
    }

    @Override
    public boolean createDefault(final Component parent)
    {
        // Always starts from default values and allows deletion.
        return runDialog(parent, true, new ProfosTransducerSettings());
    }

    private boolean runDialog(final Component parent, final boolean deleteAllowed, final ProfosTransducerSettings settings)
    {
        final ParameterEditor builder = new ParameterEditor((List<? extends ValueParameter<?>>) new ParameterSet(settings).childrenByName());
        final boolean accepted = new ParameterDialog(parent, config.getDescriptor().getTitle(), settings)
                .content(builder.getEditorComponent())
                .show();
        if (accepted) {
            // Saves only when accepted. Cancelling discards the edits.
            getWriter().write(parent, settings.toElement());
        }
        return accepted;
    }
}
