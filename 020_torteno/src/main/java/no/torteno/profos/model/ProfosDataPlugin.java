package no.torteno.profos.model;

import java.util.Collections;
import java.util.List;

import no.torteno.korona.data.datagram.DataChannel;
import no.torteno.korona.data.datagram.DatagramReaders;
import no.torteno.korona.data.datagram.records.DataRecord;
import no.torteno.korona.plugins.Plugin;
import no.torteno.echo.raw1.Raw1Ping;
import no.torteno.tools.settings.ConfigDescriptor;

@SuppressWarnings("WeakerAccess")
class ProfosDataPlugin extends Plugin
{
    static {
        // Runs once when the class loads and sets a global factory, so DatagramReaders builds
        // Raw1Ping objects.
        DatagramReaders.pingFactory = Raw1Ping::new;
    }

    ProfosDataPlugin(final ConfigDescriptor descriptor)
    {
        super(descriptor);
    }

    @Override
    public List<DataChannel> getChannels()
    {
        // This plugin provides no channels or records of its own.
        return Collections.emptyList();
    }

    @Override
    public List<DataRecord> getRecords()
    {
        return Collections.emptyList();
    }
}
