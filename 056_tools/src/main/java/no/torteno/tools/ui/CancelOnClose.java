/*
 * Window listener for the busy dialog that makes closing the window press the cancel button, so
 * the close box acts as Cancel.
 */
package no.torteno.tools.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;

class CancelOnClose extends WindowAdapter {
    final BusyDialog owner;
    final boolean clickOnClose;
    final JButton cancelButton;

    CancelOnClose(BusyDialog owner, boolean clickOnClose, JButton cancelButton) {
        this.owner = owner;
        this.clickOnClose = clickOnClose;
        this.cancelButton = cancelButton;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Without a button, as in runSimple, closing does nothing, because the dialog ignores
        // close requests.
        if (clickOnClose) {
            cancelButton.doClick();
        }
    }
}
