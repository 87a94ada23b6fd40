// Stand-in for the processing engine's datagram plug-in: the readers (codecs) and handlers of its datagram types.
package no.torteno.korona.plugins;

import java.util.List;

import no.torteno.korona.data.datagram.DatagramReader;
import no.torteno.korona.data.datagram.handlers.DatagramHandler;
import no.torteno.tools.param.ParameterName;

public abstract class DatagramPlugin {
    private final ParameterName descriptor;

    protected DatagramPlugin(ParameterName descriptor) {
        this.descriptor = descriptor;
    }

    public ParameterName getDescriptor() {
        return descriptor;
    }

    public abstract List<DatagramReader> getReaders();

    /** None unless the plug-in handles datagrams as they are read. */
    public List<DatagramHandler> getHandlers() {
        return List.of();
    }
}
