/*
 * Keyboard shortcuts for the grow panel. G starts growing the selected schools, Delete removes the
 * selection only while the model state is editable, and other keys are ignored.
 */
package no.torteno.promus.lsss.ui.grow;

import java.awt.Component;
import java.awt.event.KeyEvent;

import no.torteno.tools.swing.ComponentKeyListener;

class KeyHandler extends ComponentKeyListener {
    final GrowPanel panel;

    KeyHandler(GrowPanel panel0, Component parent0) {
        super(parent0);

        panel = panel0;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
        case KeyEvent.VK_G:
            // Unlike Delete, G is not gated on the editable state.
            panel.growController.growManager.startGrowing(
                    panel.growController.schools.getSelectedSchools(),
                    true);
            break;
        case KeyEvent.VK_DELETE:
            if (panel.growController.model.getState().editable.get()) {
                panel.growController.removeSelection();
            }
            break;
        default:
            break;
        }
    }
}
