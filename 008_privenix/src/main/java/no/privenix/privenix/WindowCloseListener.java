/*
 * Turns a window-closing event into ErrorReportDialog.close, which disposes the dialog; the dialog
 * itself is set to do nothing on close.
 */
package no.privenix.privenix;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {

    final ErrorReportDialog owner;

    WindowCloseListener(final ErrorReportDialog dialog) {
        owner = dialog;
    }

    @Override
    public void windowClosing(final WindowEvent e) {
        owner.close();
    }
}
