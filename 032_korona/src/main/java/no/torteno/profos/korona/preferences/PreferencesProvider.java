package no.torteno.profos.korona.preferences;

import java.util.prefs.Preferences;

/**
 * This provides access to the preferences for ProFOS.
 * <p>
 * Note: This provides no guarantee that the same preferences object is
 * returned if called multiple times.
 * </p>
 */
public final class PreferencesProvider {

    private PreferencesProvider() {
    }

    /**
     * Create a preferences object.
     *
     * @param name Name of the node in the preferences.
     * @return the Preferences. This might be a new object every time this
     * method is called!
     */
    public static Preferences getPreferences(String name) {
        // Absolute path in the user root; missing nodes are created, and slashes in name create
        // deeper child nodes.
        return Preferences.userRoot().node("/no/privenix/profos").node(name);
    }
}
