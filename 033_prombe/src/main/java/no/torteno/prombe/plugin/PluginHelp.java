/*
 * Holds one shared help set for the plugin, built once at class load; no instances exist.
 */
package no.torteno.prombe.plugin;

import no.torteno.tools.help.HelpSet;

/**
 * Access to help files
 * 
 */
public final class PluginHelp {

    /**
     * Set in the static block, so it is ready before any caller reads it.
     */
    public final static HelpSet help;

    static {
        help = new HelpSet("no/torteno/prombe/korona/resources/help", "prombe-korona");
    }
    
    private PluginHelp(){
        //prevent instances
    }
    
}
