/*
 * Forwards a window's closing event to its MainFrame's shutdown; every other window event keeps
 * WindowAdapter's empty handling.
 */
package no.torteno.profos.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Sends the window's close request to MainFrame.shutdown(), because the frame itself does nothing on
 * close.
 */
class WindowCloseHandler extends WindowAdapter {

    final MainFrame owner;

    WindowCloseHandler(MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(
            WindowEvent e) {
        owner.shutdown();
    }
}
