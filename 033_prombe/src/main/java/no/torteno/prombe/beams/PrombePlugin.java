/*
 * Plugin that contributes no readers or handlers. Loading the class registers a configuration
 * parser that turns a matching datagram into a SectorGrid, or returns null when
 * Me70Configuration.parse rejects it.
 */
package no.torteno.prombe.beams;

import java.util.List;

import no.torteno.korona.data.datagram.ConfigurationDatagram;
import no.torteno.korona.data.datagram.DatagramReader;
import no.torteno.korona.data.datagram.handlers.DatagramHandler;
import no.torteno.korona.plugins.DatagramPlugin;
import no.torteno.tools.param.ParameterName;

final class PrombePlugin
	extends DatagramPlugin {
	static {
		// Runs once, when the class is initialised, before any plugin instance exists.
		ConfigurationDatagram.registerParser(src -> {
			var cfg = Me70Configuration.parse(src);
			return cfg != null ? cfg.getSectorGrid() : null;
		});
	}

	PrombePlugin(ParameterName info) {
		super(info);
	}

	@Override
	public List<DatagramReader> getReaders() {
		return List.of();
	}

	@Override
	public List<DatagramHandler> getHandlers() {
		return List.of();
	}
}
