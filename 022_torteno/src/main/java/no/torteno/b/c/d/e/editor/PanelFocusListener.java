/*
 * Binds the undo and redo keystrokes to the panel's actions only while the pointer is over the
 * panel. It uses the input map that applies when focus is inside the panel.
 */
package no.torteno.b.c.d.e.editor;

import java.awt.event.MouseEvent;

import javax.swing.InputMap;
import javax.swing.JComponent;

import no.torteno.lsss.keys.KeyStrokes;
import no.torteno.tools.ui.InputAdapter;

class PanelFocusListener extends InputAdapter {

    final EditorPanel owner;

    PanelFocusListener(EditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        InputMap inputs = owner.panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputs.put(KeyStrokes.UNDO, "undo");
        inputs.put(KeyStrokes.REDO, "redo");
    }

    @Override
    public void mouseExited(MouseEvent e) {
        InputMap inputs = owner.panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Putting null removes each binding, so the keystrokes no longer reach these actions once
        // the pointer leaves.
        inputs.put(KeyStrokes.UNDO, null);
        inputs.put(KeyStrokes.REDO, null);
    }
}
