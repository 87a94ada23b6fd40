/*
 * Shared base for the PROMUS setup services: it fixes the licence check, the configuration
 * category used by every subclass and the directory that setup files resolve against. Subclasses
 * supply the setup name, the setup file and the settings editor.
 */
package no.torteno.promus.config;

import java.nio.file.Path;

import no.torteno.korona.config.ConfigFileService;
import no.torteno.korona.config.ConfigCategory;
import no.torteno.promus.plugin2.AppPaths;
import no.torteno.tools.crypto.License;
import no.torteno.tools.param.ParameterName;

public abstract class PromusConfig extends ConfigFileService {
    public static final ConfigCategory defaultSettings = new ConfigCategory(new ParameterName("Promus", "PROMUS"), AppPaths.promusIcon);

    protected PromusConfig(ParameterName info) {
        super(info);
    }

    @Override
    public boolean isSupported(License header) {
        return header.allowsId(10);
    }

    @Override
    public ConfigCategory getConfiguration() {
        return defaultSettings;
    }

    @Override
    public Path getBaseDirectory() {
        return AppPaths.configDirectory();
    }
}
