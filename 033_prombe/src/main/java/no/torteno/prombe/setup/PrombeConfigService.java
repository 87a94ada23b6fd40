/*
 * Abstract base for the module's configuration file services. All of them share one category with
 * the plugin icon, the same license check as PrombeService and the plugin's configuration
 * directory as base. Subclasses supply the setup name, the file and the editor.
 */
package no.torteno.prombe.setup;

import java.nio.file.Path;

import no.torteno.korona.config.ConfigCategory;
import no.torteno.korona.config.ConfigFileService;
import no.torteno.prombe.plugin.PluginPaths;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.crypto.License;

public abstract class PrombeConfigService
	extends ConfigFileService {
	public static final ConfigCategory INFO = new ConfigCategory(new ParameterName("Prombe", "PROMBE"), PluginPaths.icon);

	protected PrombeConfigService(ParameterName name) {
		super(name);
	}

	@Override
	public boolean isSupported(License platform) {
		return platform.allowsId(14);
	}

	@Override
	public ConfigCategory getConfiguration() {
		return INFO;
	}

	@Override
	public Path getBaseDirectory() {
		return PluginPaths.getConfigDir();
	}
}
