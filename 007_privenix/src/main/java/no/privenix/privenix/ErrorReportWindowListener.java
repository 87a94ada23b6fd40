/*
 * Sends the close-button event of an `ErrorReportDialog` to its `close()` method, since the dialog
 * does nothing on close by itself.
 */
package no.privenix.privenix;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Objects;

class ErrorReportWindowListener extends WindowAdapter {
    final ErrorReportDialog owner;

    ErrorReportWindowListener(ErrorReportDialog owner) {
        super();
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void windowClosing(WindowEvent ev) {
        owner.close();
    }
}
