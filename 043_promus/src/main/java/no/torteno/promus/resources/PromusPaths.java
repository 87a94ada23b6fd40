/*
 * Supplies static plugin locations: an icon loaded once, and directories below the application's
 * user directory.
 */
package no.torteno.promus.resources;

import java.nio.file.Path;

import no.torteno.korona.KoronaApp;
import no.torteno.tools.graphics.icons.Icon;

/**
 * Path locations for PROMUS files
 */
public final class PromusPaths {
    
    public static final Icon promusIcon = Icon.load(
            "no/torteno/promus/korona/resources/images/icons/promus.svg");
    
    private PromusPaths() {
    }
    
    /**
     * Resolves plugins/promus under KoronaApp.getUserDir; getConfigDir appends config.
     */
    public static Path getPluginDir() {
        return KoronaApp.getUserDir()
                .resolve("plugins")
                .resolve("promus");
    }
    
    public static Path getConfigDir() {
        return getPluginDir()
                .resolve("config");
    }
}
