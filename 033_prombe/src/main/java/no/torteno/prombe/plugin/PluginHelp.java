package no.torteno.prombe.plugin;

import no.torteno.tools.help.HelpBundle;

/**
 * Access to help files
 * 
 */
public final class PluginHelp {

    public final static HelpBundle help;

    static {
        // Created once when the class loads; every caller shares this one bundle.
        help = new HelpBundle("no/torteno/prombe/korona/resources/help", "prombe-korona");
    }
    
    private PluginHelp(){
        //prevent instances
    }
    
}
