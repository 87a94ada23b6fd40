// Stand-in for the desktop host's default state of a registered module or overlay: shown or not until the user switches it.
package no.torteno.lsss.modules;

public enum DefaultState {
    ENABLED,
    DISABLED
}
