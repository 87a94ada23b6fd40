/*
 * Binds the undo and redo keystrokes to the panel's "undo" and "redo" actions only while the mouse
 * pointer is over the view, and unbinds them when it leaves, so those shortcuts reach the school
 * registry's undo history only there.
 */
package no.torteno.b.c.d.e.info;

import java.awt.event.MouseEvent;

import javax.swing.InputMap;
import javax.swing.JComponent;

import no.torteno.lsss.keys.KeyStrokes;
import no.torteno.tools.ui.InputAdapter;

class KeyBindingListener extends InputAdapter {
    final ViewPanel view;

    KeyBindingListener(ViewPanel view) {
        super();
        this.view = view;
    }

    @SuppressWarnings("PMD.UnusedFormalParameter")
    @Override
    public void mouseEntered(MouseEvent e) {
        InputMap km = view.panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        km.put(KeyStrokes.UNDO, "undo");
        km.put(KeyStrokes.REDO, "redo");
    }

    @SuppressWarnings("PMD.UnusedFormalParameter")
    @Override
    public void mouseExited(MouseEvent e) {
        InputMap km = view.panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Putting null as the action key removes the keystroke's binding, per the Swing InputMap
        // contract.
        km.put(KeyStrokes.UNDO, null);
        km.put(KeyStrokes.REDO, null);
    }
}
