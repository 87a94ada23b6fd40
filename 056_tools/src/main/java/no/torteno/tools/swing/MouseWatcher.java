/*
 * Passes only the enter and exit events it receives on to the wrapped MouseListener; other mouse
 * events are not forwarded. The root goes to the RecursiveInputListener base.
 */
package no.torteno.tools.swing;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import no.torteno.tools.ui.RecursiveInputListener;

/**
 * Hands the mouse entering and leaving a component, or any component inside it, to a listener.
 */
public final class MouseWatcher extends RecursiveInputListener {

    private final MouseListener listener;

    public MouseWatcher(Component root, MouseListener listener) {
        super(root);
        this.listener = listener;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        listener.mouseEntered(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        listener.mouseExited(e);
    }
}
