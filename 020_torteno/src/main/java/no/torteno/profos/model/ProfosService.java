package no.torteno.profos.model;

import no.torteno.korona.plugins.DatagramService;
import no.torteno.korona.plugins.DatagramPlugin;
import no.torteno.tools.crypto.License;
import no.torteno.tools.param.ParameterName;

public class ProfosService extends DatagramService
{
    public ProfosService()
    {
        super(new ParameterName("Profos"));
    }

    @Override
    public boolean isSupported(final License flags)
    {
        // Same module flag as AbstractProfosConfig.isSupported.
        return flags.allowsId(11);
    }

    @Override
    public DatagramPlugin createPlugin()
    {
        return new ProfosDataPlugin(getDescriptor());
    }
}
