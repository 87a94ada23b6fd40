// Stand-in for the desktop host's validation modes: how a settings page checks a parameter's value when it is stored.
package no.torteno.lsss.core.config;

public enum ValidationMode {
    /** The parameter's own validator decides. */
    DEFAULT
}
