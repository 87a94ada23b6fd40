/*
 * Service entry that names the module and reports support only when the license allows id 14. It
 * builds a PrombePlugin carrying this service's descriptor.
 */
package no.torteno.prombe.beams;

import no.torteno.korona.plugins.DatagramPlugin;
import no.torteno.korona.plugins.DatagramService;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.crypto.License;

public final class PrombeService
	extends DatagramService {
	public PrombeService() {
		super(new ParameterName("Prombe", "PROMBE"));
	}

	@Override
	public boolean isSupported(License platform) {
		return platform.allowsId(14);
	}

	@Override
	public DatagramPlugin createPlugin() {
		return new PrombePlugin(getDescriptor());
	}
}
