// Stand-in for the processing engine's configuration file service: one configuration file a plug-in offers, with its editor.
package no.torteno.korona.config;

import java.nio.file.Files;
import java.nio.file.Path;

import no.torteno.tools.crypto.License;
import no.torteno.tools.param.ParameterName;

/**
 * The engine lists the services whose {@link #isSupported} accepts the installed licence under their category, and
 * opens a file's editor through {@link #edit}.
 */
public abstract class ConfigFileService {
    private final ParameterName descriptor;

    protected ConfigFileService(ParameterName descriptor) {
        this.descriptor = descriptor;
    }

    public ParameterName getDescriptor() {
        return descriptor;
    }

    public abstract boolean isSupported(License license);

    public abstract ConfigCategory getConfiguration();

    /** The folder of the plug-in's configuration files. */
    public abstract Path getBaseDirectory();

    public abstract String getSetupName();

    public abstract Path getSetupFile();

    public boolean isEnabled() {
        return true;
    }

    public boolean isHidden() {
        return false;
    }

    protected abstract ConfigEditor createSettingsEditor(ConfigContext config);

    /**
     * Opens the file's editor: on the file when it exists, else on the defaults. True when the file was stored.
     */
    public boolean edit(ConfigContext config) {
        ConfigEditor editor = createSettingsEditor(config);
        return Files.exists(getSetupFile()) ? editor.validateAndStore(config.parent(), true)
                : editor.createDefault(config.parent());
    }
}
