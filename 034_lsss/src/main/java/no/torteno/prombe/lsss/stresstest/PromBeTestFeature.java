/*
 * Feature service that creates an IntegrationPlugin for a given context and uses the PROMBE file
 * type as its style. It reports support only for a license that allows both ids checked in
 * supports.
 */
package no.torteno.prombe.lsss.stresstest;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.plugins.FeatureService;
import no.torteno.prombe.core.files.PrombeFileTypes;
import no.torteno.tools.crypto.License;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.swing.files.FileType;

public final class PromBeTestFeature extends FeatureService {

	public PromBeTestFeature() {
		super(new ParameterName("PrombeTest", "PROMBE test"));
	}

	@Override
	public FileType getStyle() {
		return PrombeFileTypes.PROMBE;
	}

	@Override
	public boolean supports(License user) {
		return user.allowsId(14) && user.allowsId(-999);
	}

	@Override
	public Plugin createPlugin(LsssContext context) {
		return new IntegrationPlugin(this, context);
	}
	
}
