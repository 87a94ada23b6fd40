/*
 * Supplies shared static graphics and plugin paths: both images load the same SVG resource with
 * size arguments 32 and 64, and the config path is built on the plugin path beneath the
 * application home directory.
 */
package no.torteno.profos.resources;

import java.awt.Image;
import java.nio.file.Path;

import no.torteno.korona.KoronaApplication;
import no.torteno.tools.swing.svg.SvgIcon;
import no.torteno.tools.swing.svg.SvgImage;

public class ProfosAssets
{

    // <editor-fold defaultstate="collapsed" desc="Fields">
    public static final SvgIcon icon = SvgIcon.fromResource(
            "no/torteno/profos/korona/resources/images/icons/profos.svg");

    public static final Image smallImage = new SvgImage(
            "no/torteno/profos/korona/resources/images/profos/profos.svg",
            32);

    public static final Image largeImage = new SvgImage(
            "no/torteno/profos/korona/resources/images/profos/profos.svg",
            64);

    // </editor-fold>
    private ProfosAssets()
    {
    }

    /**
     * Resolving only builds the path home/plugins/profos; it does not create the directory on
     * disk.
     */
    public static Path getPluginDirectory()
    {
        return KoronaApplication.getHomeDirectory().resolve("plugins").resolve(
                "profos");
    }

    public static Path getConfigDirectory()
    {
        return getPluginDirectory().resolve(
                "config");
    }
}
