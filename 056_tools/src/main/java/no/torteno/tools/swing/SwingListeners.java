/*
 * Static factory for Listener instances that move their work onto the Swing event thread.
 */
package no.torteno.tools.swing;

import javax.swing.SwingUtilities;

import no.torteno.tools.observable.Listener;

/**
 * Listeners that run their work on the Swing event thread.
 */
public final class SwingListeners {

    private SwingListeners() {
    }

    /**
     * Runs the work at once when told on the event thread, else queues it there.
     */
    public static Listener onEdt(Runnable work) {
        return () -> {
            // Running inline on the event thread keeps the work synchronous there; from other
            // threads it is queued.
            if (SwingUtilities.isEventDispatchThread())
                work.run();
            else
                SwingUtilities.invokeLater(work);
        };
    }
}
