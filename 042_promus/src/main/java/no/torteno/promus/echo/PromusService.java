package no.torteno.promus.echo;

import no.torteno.korona.plugins.DatagramService;
import no.torteno.korona.plugins.Plugin;
import no.torteno.tools.net.Datagram;
import no.torteno.tools.params.Label;

public class PromusService
		extends
		DatagramService {
	public PromusService() {
		super(new Label("Promus"));
	}

	/**
	 * Only datagrams for which matches(10) holds are handled.
	 */
	@Override public boolean accepts(Datagram datagram) {
		return datagram.matches(10);
	}

	@Override public Plugin createPlugin() {
		// Each call creates a new plugin named with this service's label.
		return new PromusPlugin(getName());
	}
}
