/*
 * Looks up per-user preference nodes beneath one fixed subtree.
 */
package no.torteno.prefs;

import java.util.prefs.Preferences;

public final class PrefsNodes {
    private PrefsNodes() {
    }

    public static Preferences userNode(String name) {
        // node() creates any missing nodes, so every name returns a node.
        return Preferences.userRoot().node("no/privenix/profos").node(name);
    }
}
