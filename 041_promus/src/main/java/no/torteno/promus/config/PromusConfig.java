package no.torteno.promus.config;

import java.nio.file.Path;

import no.torteno.korona.config.ConfigFileService;
import no.torteno.korona.config.ConfigGroup;
import no.torteno.promus.paths.PromusPaths;
import no.torteno.tools.header.Header;
import no.torteno.tools.params.Descriptor;

/**
 * Shared base for PROMUS setups: every subclass reports the same static settings group and keeps
 * its files under the PROMUS config directory.
 */
public abstract class PromusConfig extends ConfigFileService {
    public static final ConfigGroup defaultSettings = new ConfigGroup(new Descriptor("Promus", "PROMUS"), PromusPaths.icon);

    protected PromusConfig(Descriptor info) {
        super(info);
    }

    public boolean accepts(Header header) {
        return header.matches(10);
    }

    public ConfigGroup getSettings() {
        return defaultSettings;
    }

    public Path getRootDir() {
        return PromusPaths.configDirectory();
    }
}
