package no.torteno.profos.config;

import java.awt.Component;
import java.io.IOException;

import no.torteno.korona.config.ConfigContext;
import no.torteno.korona.config.ConfigEditor;
import no.torteno.tools.gui.ErrorDialogs;
import no.torteno.tools.settings.ConfigWrapper;
import no.torteno.tools.settings.ui.ConfigBuilder;
import no.torteno.tools.settings.ui.ConfigDialog;
import no.torteno.tools.xml.XmlReader;

/**
 * Dialog editor for the transducer settings. Accepted changes are written through the base
 * editor's saver.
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
    public boolean editFromFile(final Component parent, final boolean deleteAllowed)
    {
        final ProfosTransducerSettings settings = new ProfosTransducerSettings();
        try {
            settings.readFrom(XmlReader.read(getFile()).getRootElement());
        }
        catch (IOException e) {
            // A read failure is reported but does not abort. The dialog still opens, using the
            // defaults for anything not read.
            ErrorDialogs.showError(parent, "Error reading file " + getFile(), e);
        }
        return runDialog(parent, deleteAllowed, settings);
    }

    @Override
    public boolean edit(final Component parent)
    {
        // Always starts from default values and allows deletion.
        return runDialog(parent, true, new ProfosTransducerSettings());
    }

    private boolean runDialog(final Component parent, final boolean deleteAllowed, final ProfosTransducerSettings settings)
    {
        final ConfigBuilder builder = new ConfigBuilder(new ConfigWrapper(settings));
        // The same deleteAllowed value applies to every item.
        builder.getDeletable().setCondition(item -> deleteAllowed);
        final boolean accepted = new ConfigDialog(parent, config.getDescriptor().getDisplayName(), "",
                                                  settings)
                .setContent(builder.build())
                .showDialog();
        if (accepted) {
            // Saves only when accepted. Cancelling discards the edits.
            getSaver().save(parent, settings.toElement());
        }
        return accepted;
    }
}
