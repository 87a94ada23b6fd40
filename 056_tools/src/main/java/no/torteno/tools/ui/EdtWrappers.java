/*
 * Adapts runnables and progress listeners so their work runs later on the Swing event dispatch
 * thread. The invokeLater and listenOnEdt wrappers queue each call directly; the deferred variants
 * pass the work to DeferredInvoker together with a key object.
 */
package no.torteno.tools.ui;

import javax.swing.SwingUtilities;

import no.torteno.tools.progress.DebouncedTask;
import no.torteno.tools.progress.ProgressListener;

public class EdtWrappers {

    private EdtWrappers() {
    }

    public static DebouncedTask invokeLater(Runnable r) {
        return () -> SwingUtilities.invokeLater(r);
    }

    public static <T> ProgressListener<T> listenOnEdt(ProgressListener<T> lis) {
        return t -> SwingUtilities.invokeLater(() -> lis.listen(t));
    }

    public static DebouncedTask runDeferred(Runnable r) {
        // The runnable serves as both the key and the work passed to DeferredInvoker.
        return () -> DeferredInvoker.invokeLater(r, r);
    }

    public static <T> ProgressListener<T> listenDeferred(ProgressListener<T> lis) {
        // The key is the listener, not the value t, so every call for one listener uses the same
        // key.
        return t -> DeferredInvoker.invokeLater(lis, () -> lis.listen(t));
    }
}
