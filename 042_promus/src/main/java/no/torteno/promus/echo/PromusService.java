/*
 * A service that names the plug-in "Promus" and builds a PromusPlugin from its descriptor once a
 * licence passes isSupported.
 */
package no.torteno.promus.echo;

import no.torteno.korona.plugins.DatagramService;
import no.torteno.korona.plugins.DatagramPlugin;
import no.torteno.tools.crypto.License;
import no.torteno.tools.param.ParameterName;

public class PromusService
		extends
		DatagramService {
	public PromusService() {
		super(new ParameterName("Promus"));
	}

	/**
	 * Only a licence that allows feature 10 gets the plug-in.
	 */
	@Override public boolean isSupported(License datagram) {
		return datagram.allowsId(10);
	}

	/**
	 * Each call builds a new plugin.
	 */
	@Override public DatagramPlugin createPlugin() {
		return new PromusPlugin(getDescriptor());
	}
}
