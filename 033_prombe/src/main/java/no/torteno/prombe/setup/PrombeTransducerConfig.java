package no.torteno.prombe.setup;

import java.nio.file.Path;

import no.torteno.korona.config.ConfigContext;
import no.torteno.tools.params.Descriptor;
import no.torteno.tools.params.SettingsEditor;

public final class PrombeTransducerConfig
	extends PrombeConfigService {
	/**
	 * The id matches PrombeTransducer.TRANSDUCER_NAME.
	 */
	public static final Descriptor INFO = new Descriptor("PrombeTransducer", "PROMBE transducer");

	public PrombeTransducerConfig() {
		super(INFO);
	}

	@Override
	public String getSetupName() {
		return getDescriptor().getId();
	}

	/**
	 * With the descriptor id as setup name this is <config
	 * dir>/PrombeTransducer/PrombeTransducer.xml.
	 */
	@Override
	public Path getSetupFile() {
		return getBaseDirectory().resolve(getSetupName()).resolve("PrombeTransducer.xml");
	}

	@Override
	protected SettingsEditor createSettingsEditor(ConfigContext config) {
		return new PrombeTransducerEditor(this, config);
	}
}
