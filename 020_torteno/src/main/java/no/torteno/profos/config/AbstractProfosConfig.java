package no.torteno.profos.config;

import java.nio.file.Path;

import no.torteno.korona.config.ConfigFileService;
import no.torteno.korona.config.ModuleIdentifier;
import no.torteno.profos.paths.ProfosPaths;
import no.torteno.tools.features.ModuleFlags;
import no.torteno.tools.settings.ConfigDescriptor;

/**
 * Base for the PROFOS configuration services. Subclasses share one module identifier and resolve
 * their files in the same config directory.
 */
public abstract class AbstractProfosConfig extends ConfigFileService
{
    public static final ModuleIdentifier moduleId = new ModuleIdentifier("Profos");

    protected AbstractProfosConfig(final ConfigDescriptor descriptor)
    {
        super(descriptor);
    }

    @Override
    public boolean isSupported(final ModuleFlags flags)
    {
        // This uses the same module flag as ProfosService.isSupported, so the configuration and
        // the service are enabled together.
        return flags.isEnabled(11);
    }

    @Override
    public ModuleIdentifier getModuleId()
    {
        return moduleId;
    }

    public Path getDataDirectory()
    {
        return ProfosPaths.getConfigDir();
    }
}
