package no.torteno.prombe.beams;

import no.torteno.korona.plugins.DatagramPlugin;
import no.torteno.korona.plugins.DatagramService;
import no.torteno.tools.params.Descriptor;
import no.torteno.tools.platform.Platform;

/**
 * Datagram service for Prombe, gated by the same platform check as the configuration services.
 */
public final class PrombeService
	extends DatagramService {
	public PrombeService() {
		super(new Descriptor("Prombe", "PROMBE"));
	}

	@Override
	public boolean isSupported(Platform platform) {
		return platform.supports(14);
	}

	@Override
	public DatagramPlugin createPlugin() {
		return new PrombePlugin(getDescriptor());
	}
}
