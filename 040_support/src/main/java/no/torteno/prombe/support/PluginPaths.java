/*
 * Supplies the plugin's icon, built from a classpath SVG, and its on-disk directories under the
 * application's data directory, as plugins/prombe.
 */
package no.torteno.prombe.support;

import java.nio.file.Path;

import no.torteno.korona.KoronaApp;
import no.torteno.tools.ui.icons.SvgIcon;

public class PluginPaths {
    public final static SvgIcon prombeIcon = SvgIcon.fromResource("no/torteno/prombe/korona/resources/images/icons/prombe.svg");

    private PluginPaths() {
    }

    public static Path pluginDir() {
        return KoronaApp.dataDir().resolve("plugins")
                .resolve("prombe");
    }

    /**
     * Derived from pluginDir, so moving the plugin directory moves the config directory with it.
     */
    public static Path configDir() {
        return pluginDir().resolve("config");
    }
}
