package no.torteno.prombe.prefs;

import java.util.prefs.Preferences;

/**
 * Provide access to all the plugins preferences
 */
public final class PluginPreferences {

    private PluginPreferences() {
        //prevent instances
    }

    /**
     * Creates the node if missing; slashes in nodeName nest deeper under this one user-level root.
     */
    public static Preferences getPreferences(String nodeName) {
        return Preferences.userRoot().node("/no/privenix/prombe").node(nodeName);
    }
}
