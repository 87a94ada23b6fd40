package no.torteno.profos.model;

import no.torteno.korona.plugins.DatagramService;
import no.torteno.korona.plugins.Plugin;
import no.torteno.tools.features.ModuleFlags;
import no.torteno.tools.settings.ConfigDescriptor;

public class ProfosService extends DatagramService
{
    public ProfosService()
    {
        super(new ConfigDescriptor("Profos"));
    }

    @Override
    public boolean isSupported(final ModuleFlags flags)
    {
        // Same module flag as AbstractProfosConfig.isSupported.
        return flags.isEnabled(11);
    }

    @Override
    public Plugin createPlugin()
    {
        return new ProfosDataPlugin(getDescriptor());
    }
}
