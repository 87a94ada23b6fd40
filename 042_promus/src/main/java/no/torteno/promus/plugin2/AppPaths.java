/*
 * Static plugin locations: two directories under the Korona home directory, plus a help set and an
 * icon loaded from classpath resources when the class is initialised.
 */
package no.torteno.promus.plugin2;

import java.nio.file.Path;

import no.torteno.korona.Korona;
import no.torteno.tools.help.HelpSet;
import no.torteno.tools.ui.svg.SvgIcon;

public class AppPaths {


    /**
     * Private constructor to prevent instantiation.
     */
    private AppPaths() {
    }

    public static Path pluginDirectory() {
        // Resolves to home/plugins/promus. configDirectory appends config to this path.
        return Korona.getHomeDirectory().resolve("plugins").resolve("promus");
    }

    public static Path configDirectory() {
        return pluginDirectory().resolve("config");
    }

    public static final HelpSet helpResource = new HelpSet("no/torteno/promus/resources/help", "promus-korona");

    public static final SvgIcon promusIcon = SvgIcon.load("no/torteno/promus/resources/images/icons/promus.svg");
}
