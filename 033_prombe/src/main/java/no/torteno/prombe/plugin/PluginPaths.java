package no.torteno.prombe.plugin;

import java.nio.file.Path;
import no.torteno.korona.Korona;
import no.torteno.tools.ui.svg.SvgIcon;

/**
 * Paths used at runtime and the plugin icon
 */
public final class PluginPaths {
    
    /**
     * Default icon for the plugin
     */
    public static final SvgIcon icon;
    
    static {
        icon = SvgIcon.fromResource("no/torteno/prombe/korona/resources/images/icons/prombe.svg");
    }
    
    private PluginPaths(){
        //prevent instances
    }

     /**
      * Resolved from the Korona home directory on every call; the path is only built, never
      * created on disk.
      */
     public static Path getPluginDir() {
        return Korona.getHomeDir().resolve("plugins").resolve("prombe");
    }
    
    /**
     * Always the config folder inside the plugin directory.
     */
    public static Path getConfigDir() {
        return getPluginDir().resolve("config");
    }
    
}
