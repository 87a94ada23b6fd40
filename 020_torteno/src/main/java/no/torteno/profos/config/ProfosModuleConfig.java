package no.torteno.profos.config;

import java.nio.file.Path;

import no.torteno.korona.config.ConfigContext;
import no.torteno.korona.config.ConfigEditor;
import no.torteno.korona.config.ModuleSetupEditor;
import no.torteno.tools.param.ParameterName;

@SuppressWarnings("unused")
public class ProfosModuleConfig extends AbstractProfosConfig
{
    public static final ParameterName moduleDescriptor =
            new ParameterName("ProfosModuleConfiguration", "PROFOS module configuration");

    public ProfosModuleConfig()
    {
        super(moduleDescriptor);
    }

    public Path getSetupFile()
    {
        // The file name is fixed. Only getBaseDirectory decides where it resolves.
        return getBaseDirectory().resolve("ProfosModuleSetup_example_PENCIL.cds");
    }

    protected ConfigEditor createEditor(final ConfigContext context)
    {
        // createPanel also returns this editor, so each panel or editor request builds a new
        // ModuleSetupEditor.
        return new ModuleSetupEditor(this, context);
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
    protected ConfigEditor createSettingsEditor(final ConfigContext context)
    {
        return createEditor(context);
    }
}
