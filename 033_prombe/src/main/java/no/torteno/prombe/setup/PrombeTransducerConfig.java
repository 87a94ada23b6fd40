/*
 * Configuration service for the transducer settings. It stores PrombeTransducer.xml in a folder
 * named by the descriptor under the configuration directory and edits it with
 * PrombeTransducerEditor.
 */
package no.torteno.prombe.setup;

import java.nio.file.Path;

import no.torteno.korona.config.ConfigContext;
import no.torteno.tools.param.ParameterName;
import no.torteno.korona.config.ConfigEditor;

public final class PrombeTransducerConfig
	extends PrombeConfigService {
	public static final ParameterName INFO = new ParameterName("PrombeTransducer", "PROMBE transducer");

	public PrombeTransducerConfig() {
		super(INFO);
	}

	@Override
	public String getSetupName() {
		return getDescriptor().getName();
	}

	@Override
	public Path getSetupFile() {
		return getBaseDirectory().resolve(getSetupName()).resolve("PrombeTransducer.xml");
	}

	@Override
	protected ConfigEditor createSettingsEditor(ConfigContext config) {
		return new PrombeTransducerEditor(this, config);
	}
}
