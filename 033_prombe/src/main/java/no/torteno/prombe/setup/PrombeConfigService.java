package no.torteno.prombe.setup;

import java.nio.file.Path;

import no.torteno.korona.config.ConfigCategory;
import no.torteno.korona.config.ConfigFileService;
import no.torteno.prombe.plugin.PluginPaths;
import no.torteno.tools.params.Descriptor;
import no.torteno.tools.platform.Platform;

/**
 * Shared base for the Prombe configuration services: every subclass gets the same category and
 * base directory.
 */
public abstract class PrombeConfigService
	extends ConfigFileService {
	public static final ConfigCategory INFO = new ConfigCategory(new Descriptor("Prombe", "PROMBE"), PluginPaths.icon);

	protected PrombeConfigService(Descriptor name) {
		super(name);
	}

	@Override
	public boolean isSupported(Platform platform) {
		return platform.supports(14);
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
