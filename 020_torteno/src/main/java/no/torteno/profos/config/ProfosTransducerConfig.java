package no.torteno.profos.config;

import java.nio.file.Path;

import no.torteno.korona.config.ConfigContext;
import no.torteno.korona.config.ConfigEditor;
import no.torteno.tools.param.ParameterName;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration service for the transducer settings. They are stored as XML in the PROFOS config
 * directory and edited through ProfosTransducerEditor.
 */
public class ProfosTransducerConfig extends AbstractProfosConfig
{
    public static final ParameterName descriptor = new ParameterName("ProfosTransducer", "PROFOS transducer");

    public ProfosTransducerConfig()
    {
        super(descriptor);
    }

    public @NotNull Path getSetupFile()
    {
        return getBaseDirectory().resolve("ProfosTransducer.xml");
    }

    @Override
    protected ConfigEditor createSettingsEditor(final ConfigContext context)
    {
        // A new editor is created for every panel request.
        return new ProfosTransducerEditor(this, context);
    }
}
