// Stand-in for the desktop host's interpretation graph styles.
package no.torteno.lsss.gui.graph;

public enum GraphStyle {
    STANDARD
}
