package no.torteno.profos.prefs;

import java.util.prefs.Preferences;

public class ProfosPreferences
{

    // <editor-fold defaultstate="collapsed" desc="Constructor">
    private ProfosPreferences()
    {
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Public methods">
    /**
     * @param nodeName name of the child node below the profos user preferences
     * @return Preferences node
     */
    public static Preferences getNode(final String nodeName)
    {

        // Missing nodes are created on access. A nodeName starting with '/' is resolved from the
        // user root, not below profos.
        return Preferences.userRoot().node("/no/privenix/profos").node(nodeName);
    }
    // </editor-fold>
}
