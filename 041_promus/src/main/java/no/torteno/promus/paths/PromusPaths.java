package no.torteno.promus.paths;

import java.nio.file.Path;

import no.torteno.korona.Application;
import no.torteno.tools.ui.icons.SvgIcon;

/**
 * Paths related to the Promus plugin.
 */
public final class PromusPaths
{
    /** The PROMUS plugin icon */
    public static final SvgIcon icon = SvgIcon.load(
        "no/torteno/promus/korona/resources/images/icons/promus.svg");
    
    
    /**
     * The class has only static members and cannot be instantiated.
     */
    private PromusPaths() {}

    /**
     * Get the root directory of the Promus plugin.
     * 
     * @return Path of root directory of plugin.
     */
    public static Path pluginDirectory()
    {
        // Resolves to plugins/promus under the application root directory.
        return Application.getRootDirectory().resolve("plugins").resolve("promus");
    }

    /**
     * Get the config directory of the Promus plugin.
     *
     * @return Path of config directory of plugin.
     */
    public static Path configDirectory()
    {
        return pluginDirectory().resolve("config");
    }
}
