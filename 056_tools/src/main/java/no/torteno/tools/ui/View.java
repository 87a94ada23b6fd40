package no.torteno.tools.ui;

import javax.swing.JComponent;

/**
 * Something that owns a Swing component tree and exposes its root.
 */
public interface View {
    /** Return the root graphical component of this controller. */
    JComponent getComponent();
}
