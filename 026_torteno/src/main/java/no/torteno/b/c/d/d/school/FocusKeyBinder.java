/*
 * Adds the undo and redo shortcut bindings to the school panel's input map while the mouse is over
 * the given component, and removes them when it leaves. The bindings map to the "undo" and "redo"
 * keys that SchoolPanel puts in its action map. They use the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
 * map, so they fire while focus is inside the panel.
 */
package no.torteno.b.c.d.d.school;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.InputMap;
import javax.swing.JComponent;

import no.torteno.lsss.input.Shortcuts;
import no.torteno.tools.swing.ComponentMouseAdapter;

class FocusKeyBinder extends ComponentMouseAdapter {

    final SchoolPanel panel;

    FocusKeyBinder(final SchoolPanel t, final Component cmp) {
        super(cmp);
        panel = t;
    }

    public void mouseEntered(final MouseEvent ev) {
        final InputMap inputMap = panel.panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(Shortcuts.UNDO, "undo");
        inputMap.put(Shortcuts.REDO, "redo");
    }

    public void mouseExited(final MouseEvent ev) {
        final InputMap inputMap = panel.panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Putting a null action key removes the binding, so the shortcuts stop reaching the
        // panel's actions.
        inputMap.put(Shortcuts.UNDO, null);
        inputMap.put(Shortcuts.REDO, null);
    }
}
