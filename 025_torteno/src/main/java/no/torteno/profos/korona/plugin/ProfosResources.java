/*
 * Holds the plugin's shared icons and builds its folder paths under the Korona home directory.
 */
package no.torteno.profos.korona.plugin;

import java.awt.Image;
import java.nio.file.Path;

import no.torteno.korona.Korona;
import no.torteno.tools.graphics.svg.SvgIcon;
import no.torteno.tools.graphics.svg.SvgImage;

public final class ProfosResources {

    public static final SvgIcon profosIcon = SvgIcon.fromResource("no/torteno/profos/korona/resources/images/icons/profos.svg");
    /**
     * icon32 and icon64 load the same SVG resource, differing only in the 32 or 64 passed to
     * SvgImage.
     */
    public static final Image icon32 = new SvgImage("no/torteno/profos/korona/resources/images/profos/profos.svg", 32);
    public static final Image icon64 = new SvgImage("no/torteno/profos/korona/resources/images/profos/profos.svg", 64);

    private ProfosResources() {

    }

    /**
     * Computed on each call, e.g. <Korona home>/plugins/profos; nothing is created on disk.
     */
    public static Path getPluginDir() {
        return Korona.getHomeDir().resolve("plugins").resolve("profos");
    }

    /**
     * Always nested in the plugin folder, giving <Korona home>/plugins/profos/config.
     */
    public static Path getConfigDir() {
        return getPluginDir().resolve("config");
    }
}
