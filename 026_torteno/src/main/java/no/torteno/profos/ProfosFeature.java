/*
 * Registers a feature that is supported only when the capabilities report both tested codes, and
 * that creates the stress test plugin for a host application.
 */
package no.torteno.profos;

import no.torteno.lsss.Application;
import no.torteno.lsss.plugins.FeatureService;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.tools.features.FeatureId;
import no.torteno.tools.platform.Capabilities;

/** Allows PROFOS stresstest to be invoked. */
public class ProfosFeature extends FeatureService {
	public ProfosFeature() {
		super(new FeatureId("ProfosTest", "Profos test"));
	}

	@Override
	public boolean isSupported(final Capabilities info) {
		return info.has(11) && info.has(-999);
	}

	@Override
	public Plugin createPlugin(final Application host) {
		return new ProfosTestPlugin(this, host);
	}
}
