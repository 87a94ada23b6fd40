/*
 * Declares the PROMUS datagram codecs and the ping-exclusion data type, and registers
 * PromusSectorConfig.parse with ConfigurationDatagram when the class is initialised.
 */
package no.torteno.promus.sector;

import java.util.List;

import no.torteno.korona.data.datagram.ConfigurationDatagram;
import no.torteno.korona.data.datagram.DatagramType;
import no.torteno.korona.data.datagram.types.DataType;
import no.torteno.korona.plugins.DataPlugin;
import no.torteno.tools.params.Descriptor;

final class PromusPlugin extends DataPlugin {
    static {
        // Runs once, at class initialisation, which happens no later than the first time
        // PromusDatagramService creates a plugin.
        ConfigurationDatagram.registerParser(PromusSectorConfig::parse);
    }

    PromusPlugin(Descriptor info) {
        super(info);
    }

    @Override
    public List<DatagramType> getDatagramCodecs() {
        return List.of(PromusPing.TYPE, ScdRecord.TYPE,
                       ClusterSummary.TYPE, PromusDatagram.TYPE);
    }

    @Override
    public List<DataType> getDataTypes() {
        return List.of(PingExclusion.TYPE);
    }
}
