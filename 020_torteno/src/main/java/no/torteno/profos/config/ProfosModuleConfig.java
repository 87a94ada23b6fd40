package no.torteno.profos.config;

import java.nio.file.Path;

import no.torteno.korona.computation.ProfosComputation;
import no.torteno.korona.config.ConfigContext;
import no.torteno.korona.config.ConfigEditor;
import no.torteno.tools.settings.ConfigDescriptor;
import no.torteno.tools.settings.ConfigNode;

@SuppressWarnings("unused")
public class ProfosModuleConfig extends AbstractProfosConfig
{
    public static final ConfigDescriptor moduleDescriptor =
            new ConfigDescriptor("ProfosModuleConfiguration", "PROFOS module configuration");

    public ProfosModuleConfig()
    {
        super(moduleDescriptor);
    }

    public Path getConfigFile()
    {
        // The file name is fixed. Only getDataDirectory decides where it resolves.
        return getDataDirectory().resolve("ProfosModuleSetup_example_PENCIL.cds");
    }

    @Override
    protected ConfigEditor createEditor(final ConfigContext context)
    {
        // createPanel also returns this editor, so each panel or editor request builds a new
        // ProfosComputation.
        return new ProfosComputation(this, context);
    }

    public boolean isEnabledByDefault()
    {
        return true;
    }

    public boolean isRemovable()
    {
        return false;
    }

    @Override
    protected ConfigNode createPanel(final ConfigContext context)
    {
        return createEditor(context);
    }
}
