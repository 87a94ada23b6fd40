/*
 * Shared base for the module's configuration services. Each subclass passes only its own name.
 * This class reports support only when the module's license check passes, hands every subclass the
 * same shared config-file descriptor, and places all data under the plugin's resource config
 * directory.
 */
package no.torteno.profos.config;

import java.nio.file.Path;

import no.torteno.korona.config.ConfigFile;
import no.torteno.korona.config.ConfigFileService;
import no.torteno.profos.korona.plugin.ProfosResources;
import no.torteno.tools.parameters.Name;
import no.privenix.privenix.Licenses;

public abstract class ProfosConfigBase extends ConfigFileService {

    public static final ConfigFile DEFAULT_CONFIG = new ConfigFile(new Name("Profos", "PROFOS"), ProfosResources.profosIcon);

    protected ProfosConfigBase(Name name) {
        super(name);
    }

    @Override
    public boolean isSupported() {
        return Licenses.isLicensed("PROFOS");
    }

    @Override
    public ConfigFile getConfigFile() {
        return DEFAULT_CONFIG;
    }

    @Override
    public Path getDataDirectory() {
        return ProfosResources.getConfigDir();
    }
}
