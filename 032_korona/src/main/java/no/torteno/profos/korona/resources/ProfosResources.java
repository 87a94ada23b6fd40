/*
 * Builds the plugin's directory paths from the directory Korona.getHomeDir returns, and holds the
 * plugin icon and images, which are created from classpath SVG resources when the class is first
 * initialized.
 */
package no.torteno.profos.korona.resources;

import java.awt.Image;
import java.nio.file.Path;

import no.torteno.korona.Korona;
import no.torteno.tools.swing.svg.SvgIcon;
import no.torteno.tools.swing.svg.SvgImage;

/**
 * Central place for all resources attached to this module.
 */
public final class ProfosResources {

    private ProfosResources() {
    }

    /**
     * Resolves plugins/profos beneath the home directory; getConfigDir builds on this, so changing
     * it also moves the config directory.
     */
    public static Path getPluginDir() {
        return Korona.getHomeDir().resolve("plugins").resolve("profos");
    }

    public static Path getConfigDir() {
        return getPluginDir().resolve("config");
    }

    // IMAGES

    // Icons
    public static final SvgIcon icon = SvgIcon.fromResource("no/torteno/profos/korona/resources/images/icons/profos.svg");

    // Profos
    public static final Image image32 = new SvgImage("no/torteno/profos/korona/resources/images/profos/profos.svg", 32);
    /**
     * Uses the same SVG resource as image32, with 64 instead of 32 as the second argument.
     */
    public static final Image image64 = new SvgImage("no/torteno/profos/korona/resources/images/profos/profos.svg", 64);

}
