/*
 * Configuration service for the module setup, always enabled and shown. Its file has a fixed .cds
 * name inside the PrombeModuleSetup folder under the configuration directory. Settings are edited
 * with a ComputationSetupEditor.
 */
package no.torteno.prombe.setup;

import java.nio.file.Path;

import no.torteno.korona.computation.ComputationSetupEditor;
import no.torteno.korona.config.ConfigContext;
import no.torteno.korona.config.ConfigEditor;
import no.torteno.tools.param.ParameterName;

public final class PrombeModuleConfig
	extends PrombeConfigService {
	public static final ParameterName MODULE_INFO = new ParameterName("PrombeModuleConfiguration", "PROMBE module configuration");

	public PrombeModuleConfig() {
		super(MODULE_INFO);
	}

	@Override
	public String getSetupName() {
		return "PrombeModuleSetup";
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public Path getSetupFile() {
		return getBaseDirectory().resolve(getSetupName()).resolve("PrombeModuleSetup_Example__PHANTOM.cds");
	}

	/**
	 * createSettingsEditor delegates here, so both routes build the same computation setup editor.
	 */
	protected ConfigEditor createEditor(ConfigContext config) {
		return new ComputationSetupEditor(this, config);
	}

	@Override
	protected ConfigEditor createSettingsEditor(ConfigContext config) {
		return createEditor(config);
	}
}
