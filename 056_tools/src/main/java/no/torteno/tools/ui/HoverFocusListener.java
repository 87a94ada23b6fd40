/*
 * Makes a component focusable and asks for focus while the mouse is over it, then marks it
 * unfocusable again when the mouse leaves.
 */
package no.torteno.tools.ui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class HoverFocusListener extends MouseAdapter {

    private final Component component;

    public HoverFocusListener(Component component) {
        this.component = component;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        component.setFocusable(true);
        // requestFocusInWindow succeeds only if the component's window already has focus; it does
        // not bring the window forward.
        component.requestFocusInWindow();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        component.setFocusable(false);
    }
}
