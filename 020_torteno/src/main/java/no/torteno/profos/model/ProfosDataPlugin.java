package no.torteno.profos.model;

import java.util.Collections;
import java.util.List;

import no.torteno.korona.data.datagram.DatagramReaders;
import no.torteno.korona.data.datagram.DatagramReader;
import no.torteno.korona.data.datagram.handlers.DatagramHandler;
import no.torteno.korona.plugins.DatagramPlugin;
import no.torteno.echo.raw1.Raw1Ping;
import no.torteno.tools.param.ParameterName;

@SuppressWarnings("WeakerAccess")
class ProfosDataPlugin extends DatagramPlugin
{
    static {
        // Runs once when the class loads and sets a global factory, so DatagramReaders builds
        // Raw1Ping objects.
        DatagramReaders.pingFactory = Raw1Ping::new;
    }

    ProfosDataPlugin(final ParameterName descriptor)
    {
        super(descriptor);
    }

    @Override
    public List<DatagramReader> getReaders()
    {
        // This plugin provides no channels or records of its own.
        return Collections.emptyList();
    }

    @Override
    public List<DatagramHandler> getHandlers()
    {
        return Collections.emptyList();
    }
}
