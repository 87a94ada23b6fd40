// Stand-in for the processing engine's datagram service: the entry the engine looks up for a plug-in's datagram types.
package no.torteno.korona.plugins;

import no.torteno.tools.crypto.License;
import no.torteno.tools.param.ParameterName;

/**
 * The engine asks {@link #isSupported} with the installed licence and only then calls {@link #createPlugin}.
 */
public abstract class DatagramService {
    private final ParameterName descriptor;

    protected DatagramService(ParameterName descriptor) {
        this.descriptor = descriptor;
    }

    public ParameterName getDescriptor() {
        return descriptor;
    }

    public abstract boolean isSupported(License license);

    public abstract DatagramPlugin createPlugin();
}
