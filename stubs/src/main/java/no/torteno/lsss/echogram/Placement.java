// Stand-in for the desktop host's overlay placement: where an overlay goes relative to a named one.
package no.torteno.lsss.echogram;

public enum Placement {
    BEFORE,
    AFTER
}
