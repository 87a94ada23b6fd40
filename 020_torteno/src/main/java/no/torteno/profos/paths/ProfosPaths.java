package no.torteno.profos.paths;

import java.awt.Image;
import java.nio.file.Path;

import no.torteno.korona.Korona;
import no.torteno.tools.help.HelpSet;
import no.torteno.tools.resources.images.SvgImage;
import no.torteno.tools.swing.files.FileType;

public class ProfosPaths {

    public static final String ICON_PATH = "no/torteno/profos/korona/resources/images/profos/profos.svg";
    /**
     * The short name the standalone viewer starts its log and session under.
     */
    public static final String DESCRIPTOR = "profos";

    public static final HelpSet helpBundle = new HelpSet("no/torteno/profos/korona/resources/help", "profos-korona");

    /**
     * Built once, when this class first loads, and shared by every caller.
     */
    public static final Image profosIcon = new SvgImage(ProfosPaths.ICON_PATH, 32);

    /**
     * The kind of data the desktop plug-in's feature reads.
     */
    public static final FileType FEATURE_TYPE = new FileType("PROFOS");

    private ProfosPaths() {
    }

    /**
     * Get the Profos plugin directory.
     *
     * @return the "plugins/profos" folder below the Korona home directory
     */
    public static Path getPluginDir() {
        // Resolved on each call, not cached, so both paths follow whatever Korona.getHomeDir
        // returns at that moment.
        return Korona.getHomeDir().resolve("plugins").resolve("profos");
    }

    /**
     * Get the Profos config directory.
     *
     * @return the "config" folder inside the plugin directory
     */
    public static Path getConfigDir() {
        return getPluginDir().resolve("config");
    }

}
