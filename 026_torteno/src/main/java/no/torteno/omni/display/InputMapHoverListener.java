/*
 * Binds the undo and redo key strokes to the "undo" and "redo" action keys in the panel's
 * ancestor-of-focused input map while the mouse is over the watched component. It removes both
 * bindings when the mouse leaves.
 */
package no.torteno.omni.display;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.InputMap;
import javax.swing.JComponent;

import no.torteno.lsss.keys.KeyStrokes;
import no.torteno.tools.swing.HoverListener;

class InputMapHoverListener extends HoverListener
{
    final OmniPanel panel;

    InputMapHoverListener(OmniPanel panel, Component comp)
    {
        super(comp);

        this.panel = panel;
    }

    @Override
    public void mouseEntered(MouseEvent ev)
    {
        InputMap inputMap = panel.panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        inputMap.put(KeyStrokes.UNDO, "undo");
        inputMap.put(KeyStrokes.REDO, "redo");
    }

    @Override
    public void mouseExited(MouseEvent ev)
    {
        InputMap inputMap = panel.panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Putting a null action key removes that key stroke's binding from this input map.
        inputMap.put(KeyStrokes.UNDO, null);
        inputMap.put(KeyStrokes.REDO, null);
    }
}
