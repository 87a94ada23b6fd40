/*
 * Datagram service whose plugin can only be created when the module's license check passes.
 */
package no.torteno.profos.data;

import no.torteno.korona.plugins.DatagramPlugin;
import no.torteno.korona.plugins.DatagramService;
import no.torteno.tools.parameters.Name;
import no.privenix.privenix.Licenses;

public final class ProfosDatagramService extends DatagramService {
    public ProfosDatagramService() {
        super(new Name("Profos", "PROFOS"));
    }

    @Override
    public boolean isSupported() {
        return Licenses.isLicensed("PROFOS");
    }

    @Override
    public DatagramPlugin createPlugin()
    {
        if (!isSupported()) {
            // Covers callers that skip isSupported: an unlicensed call throws instead of returning
            // a plugin.
            throw new UnsupportedOperationException();
        }
        return new ProfosPlugin(getServiceName());
    }

}
