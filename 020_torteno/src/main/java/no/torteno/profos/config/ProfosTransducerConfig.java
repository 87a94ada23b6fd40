package no.torteno.profos.config;

import java.nio.file.Path;

import no.torteno.korona.config.ConfigContext;
import no.torteno.tools.settings.ConfigDescriptor;
import no.torteno.tools.settings.ConfigNode;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration service for the transducer settings. They are stored as XML in the PROFOS config
 * directory and edited through ProfosTransducerEditor.
 */
public class ProfosTransducerConfig extends AbstractProfosConfig
{
    public static final ConfigDescriptor descriptor = new ConfigDescriptor("ProfosTransducer", "PROFOS transducer");

    public ProfosTransducerConfig()
    {
        super(descriptor);
    }

    public @NotNull Path getConfigFile()
    {
        return getDataDirectory().resolve("ProfosTransducer.xml");
    }

    @Override
    protected ConfigNode createPanel(final ConfigContext context)
    {
        // A new editor is created for every panel request.
        return new ProfosTransducerEditor(this, context);
    }
}
