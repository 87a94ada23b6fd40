/*
 * Clicks the stored button when its window is about to close, so closing the window acts like
 * pressing that button; the stored controller is never read here.
 */
package no.torteno.promus.lsss.echogram.storage;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;

class CancelOnCloseListener extends WindowAdapter {
    final JButton button;
    final GrowController owner;
    
    CancelOnCloseListener(final GrowController controller, final JButton button) {
        this.owner = controller;
        this.button = button;
    }
    
    @Override
    public void windowClosing(final WindowEvent e) {
        this.button.doClick();
    }
}
