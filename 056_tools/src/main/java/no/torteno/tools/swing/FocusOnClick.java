/*
 * Mouse listener that requests keyboard focus for its own component on every press, whatever
 * component the listener is attached to.
 */
package no.torteno.tools.swing;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Gives the component the keyboard focus when it is clicked, so its key bindings work after a click.
 */
public class FocusOnClick extends MouseAdapter {

    private final Component component;

    public FocusOnClick(Component component) {
        this.component = component;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        component.requestFocusInWindow();
    }
}
