package no.torteno.profos.config;

import java.nio.file.Path;

import no.torteno.korona.config.ConfigFileService;
import no.torteno.korona.config.ConfigCategory;
import no.torteno.profos.paths.ProfosPaths;
import no.torteno.tools.crypto.License;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.ui.svg.SvgIcon;

/**
 * Base for the PROFOS configuration services. Subclasses share one module identifier and resolve
 * their files in the same config directory.
 */
public abstract class AbstractProfosConfig extends ConfigFileService
{
    public static final ConfigCategory moduleId = new ConfigCategory(new ParameterName("Profos"), SvgIcon.load(ProfosPaths.ICON_PATH));

    protected AbstractProfosConfig(final ParameterName descriptor)
    {
        super(descriptor);
    }

    @Override
    public boolean isSupported(final License flags)
    {
        // This uses the same module flag as ProfosService.isSupported, so the configuration and
        // the service are enabled together.
        return flags.allowsId(11);
    }

    @Override
    public ConfigCategory getConfiguration()
    {
        return moduleId;
    }

    public Path getBaseDirectory()
    {
        return ProfosPaths.getConfigDir();
    }

    @Override
    public String getSetupName()
    {
        return getSetupFile().getFileName().toString();
    }
}
