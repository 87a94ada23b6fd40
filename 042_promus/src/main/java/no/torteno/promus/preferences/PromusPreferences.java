package no.torteno.promus.preferences;

import java.util.prefs.Preferences;

public class PromusPreferences {

    private PromusPreferences() {

    }

    /**
     * Returns a preferences node.
     */
    public static Preferences getNode(String nodeName) {
        // Every node sits under the fixed user-root path /no/privenix/promus, so settings are kept
        // per user.
        return Preferences.userRoot().node("/no/privenix/promus").node(nodeName);
    }

}
