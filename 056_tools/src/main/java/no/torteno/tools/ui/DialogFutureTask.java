/*
 * Future for a busy dialog's task that signals its owner once the task ends and closes any dialog
 * that was shown.
 */
package no.torteno.tools.ui;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

class DialogFutureTask extends FutureTask<Void> {
    final BusyDialog owner;

    DialogFutureTask(BusyDialog owner, Callable<Void> callable) {
        super(callable);
        this.owner = owner;
    }

    @Override
    protected void done() {
        // This releases awaitResult whether the task finished, failed or was cancelled.
        owner.doneLatch.countDown();
        // Dispose of the dialog on the EDT, where it is created.
        SwingUtilities.invokeLater(() -> {
            // This is null when the task beat the timeout and no dialog was shown.
            if (owner.dialog != null) {
                owner.dialog.dispose();
            }
        });
    }
}
