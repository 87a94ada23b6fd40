/*
 * Gives the plugin's directories under the application home directory, and holds its icon, which
 * is loaded once when the class is initialized.
 */
package no.torteno.prombe.paths;

import java.nio.file.Path;

import no.torteno.korona.KoronaApplication;
import no.torteno.tools.ui.icon.SvgIcon;

public final class PluginPaths {

    public static final SvgIcon icon = SvgIcon.fromResource("no/torteno/prombe/korona/resources/images/icons/prombe.svg");

    private PluginPaths() {
    }

    public static Path getPluginDirectory() {
        // Builds home/plugins/prombe anew on each call; resolving only forms the path and creates
        // nothing on disk.
        return KoronaApplication.getHomeDirectory().resolve("plugins").resolve("prombe");
    }

    public static Path getConfigDirectory() {
        return getPluginDirectory().resolve("config");
    }
}
