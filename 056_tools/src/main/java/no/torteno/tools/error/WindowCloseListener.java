/*
 * Turns a click on the window's close box into ErrorReportDialog.close, so closing by the frame
 * disposes the dialog just as Cancel does.
 */
package no.torteno.tools.error;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {

    final ErrorReportDialog owner;

    WindowCloseListener(ErrorReportDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.close();
    }

}
