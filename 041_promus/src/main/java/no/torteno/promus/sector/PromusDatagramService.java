/*
 * Entry point for PROMUS data: it accepts headers that match the id checked in accepts, and for
 * them it creates a PromusPlugin carrying this service's descriptor.
 */
package no.torteno.promus.sector;

import no.torteno.korona.plugins.DataPlugin;
import no.torteno.korona.plugins.DatagramService;
import no.torteno.tools.header.Header;
import no.torteno.tools.params.Descriptor;

public final class PromusDatagramService extends DatagramService {
    public PromusDatagramService() {
        super(new Descriptor("Promus", "PROMUS"));
    }

    @Override
    public boolean accepts(Header header) {
        return header.matches(10);
    }

    @Override
    public DataPlugin createPlugin() {
        return new PromusPlugin(getDescriptor());
    }
}
