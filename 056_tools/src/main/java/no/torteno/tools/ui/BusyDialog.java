package no.torteno.tools.ui;

import com.google.common.util.concurrent.Runnables;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import no.torteno.tools.MathUtils;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.error.ErrorLogs;

import org.jetbrains.annotations.Nullable;

/**
 * Utility class for running a time-consuming task in the background, and giving a dialog to the user
 * in case they want to cancel it.
 */
public class BusyDialog {
    /**
     * Each instance runs one task: the latch counts down only once and the flag is never reset.
     */
    private final Supplier<@Nullable Component> ownerSupplier;
    private final Supplier<?> messageSupplier;
    private final CancelToken cancelToken = new CancelToken();
    private static volatile boolean showDialogs = true;

    private boolean modal = true;
    private boolean disposeOnFinish = true;
    private int timeoutMillis = 500;
    private String cancelText = "Cancel";
    private Dimension dialogSize = new Dimension();
    @Nullable JDialog dialog;
    /**
     * Released by task completion or by the cancel button, whichever comes first.
     */
    final CountDownLatch doneLatch = new CountDownLatch(1);
    private final CompletionFlag result = new CompletionFlag();
    private Consumer<Throwable> errorHandler = e -> ErrorLogs.Log.log(Level.WARNING, e.getMessage(), e);
    private Runnable onCompletion = Runnables.doNothing();
    private ProgressTask task = cancelToken -> {
    };

    /**
     * @param message supplied to the dialog.
     */
    public BusyDialog(@Nullable Component owner, String message) {
        ownerSupplier = () -> owner;
        messageSupplier = () -> message;
    }

    public BusyDialog(@Nullable Component owner, Component message) {
        ownerSupplier = () -> owner;
        messageSupplier = () -> message;
    }

    public BusyDialog(Supplier<Component> ownerSupplier, String message) {
        this.ownerSupplier = ownerSupplier;
        messageSupplier = () -> message;
    }

    /**
     * @param ownerSupplier for the parent of the dialog.
     * @param messageSupplier supplies the message to display within the dialog.
     */
    public BusyDialog(Supplier<Component> ownerSupplier, Supplier<Component> messageSupplier) {
        this.ownerSupplier = ownerSupplier;
        this.messageSupplier = messageSupplier;
    }

    /**
     * Whether a task that takes longer than the timeout shows its dialog; a host run without asking (in batch) sets
     * false: the task runs and the caller waits for it all the same.
     */
    public static void setShowDialogs(boolean show) {
        showDialogs = show;
    }

    /** Set whether to run the dialog in a blocking way. Defaults to true. */
    public BusyDialog setModal(boolean modal) {
        this.modal = modal;
        return this;
    }

    /**
     * Set whether to wait for the task to finish after cancellation, instead of closing the dialog
     * immediately. Defaults to true.
     */
    public BusyDialog setDisposeOnFinish(boolean disposeOnFinish) {
        this.disposeOnFinish = disposeOnFinish;
        return this;
    }

    /** Set the timeout value, in milliseconds. */
    public BusyDialog setTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    /** Set the cancellation button's text. */
    public BusyDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    /** Set the initial dialog size in pixels. Defaults to 0x0. */
    public BusyDialog setDialogSize(Dimension dialogSize) {
        this.dialogSize = dialogSize;
        return this;
    }

    /** Set the handler for exceptions in the callback. Defaults to logging a warning. */
    public BusyDialog setErrorHandler(Consumer<Throwable> errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }

    /** Set the handler for the event when the task was completed. Defaults to do nothing. */
    public BusyDialog setOnCompletion(Runnable onCompletion) {
        this.onCompletion = onCompletion;
        return this;
    }

    /** Run a task with a progress dialog that has a cancellation button. */
    public CompletionFlag runWithProgress(ProgressTask task) {
        execute(task, true);
        return result;
    }

    /** Set the task {@link #run()} runs with a progress dialog that has a cancellation button. */
    public BusyDialog withTask(ProgressTask task) {
        this.task = task;
        return this;
    }

    /** Run the task set by {@link #withTask}: true when it completed, false when it was cancelled or failed. */
    public boolean run() {
        return runWithProgress(task).isDone();
    }

    /** Run a task with a minimal dialog that does not support cancelling. */
    public CompletionFlag runSimple(SimpleTask task) {
        // Simple tasks ignore the token, and no button is shown.
        execute(cancelToken -> task.run(), false);
        return result;
    }

    /** Execute a task and present its progress to the user. */
    private void execute(ProgressTask task, boolean showButton) {
        FutureTask<Void> future = new DialogFutureTask(this, () -> {
            task.run(cancelToken);
            return null;
        });
        // The task runs on a pool thread; the calling thread only waits.
        ThreadPools.executor.execute(future);
        try {
            // Try waiting for it on this thread...
            future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // It didn't finish quick enough! Create a dialog with a cancellation
            // button, then set up/display it on the EDT.
            Dialogs.runOnEdt(() -> {
                // Checked again on the EDT, because the task may have finished after the timeout.
                if (!future.isDone()) {
                    showCancelDialog(showButton);
                }
            });
        } catch (CancellationException | InterruptedException | ExecutionException ignored) {
            // Ignore: will be handled below.
        }
        // Wait for the done() signal.
        awaitResult(future);
    }

    private void showCancelDialog(boolean showButton) {
        if (!showDialogs) {
            return;
        }
        JButton cancelButton = new JButton(cancelText);   // Access from the two listeners below.
        cancelButton.addActionListener(e -> {
            // Releases awaitResult without waiting for the task. Disabling the button prevents a
            // second click.
            cancelToken.cancel();
            doneLatch.countDown();
            cancelButton.setFocusable(false);
            cancelButton.setEnabled(false);
            // When disposeOnFinish is true the dialog stays open until the task's done() disposes
            // it.
            if (!disposeOnFinish && dialog != null)   // Should never be null at this point.
                // Should not be wrapped because we got here from the EDT.
                dialog.dispose();
        });
        JOptionPane optionPane = new JOptionPane(messageSupplier.get(), JOptionPane.INFORMATION_MESSAGE);
        // Without the button there are no options, so the user cannot cancel.
        optionPane.setOptions(showButton ? new Object[] {cancelButton} : MathUtils.NO_OPTIONS);
        Component owner = ownerSupplier.get();
        // Stored so the task's done() can dispose it.
        JDialog newDialog = dialog = optionPane.createDialog(owner, "Working");
        // Modal blocks only the owner's document windows; modeless blocks nothing.
        newDialog.setModalityType(modal ? Dialog.ModalityType.DOCUMENT_MODAL : Dialog.ModalityType.MODELESS);
        Dialogs.applySize(newDialog, dialogSize);
        newDialog.setLocationRelativeTo(owner);

        // Disable the built-in close button: use the custom one instead.
        newDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // The window close button acts as a cancel click, but only when the cancel button is
        // shown.
        newDialog.addWindowListener(new CancelOnClose(this, showButton, cancelButton));
        newDialog.setResizable(true);
        newDialog.setVisible(true);
    }

    /** Wait for a signal that the process is done, then take note of any results and/or exceptions. */
    private void awaitResult(Future<Void> future) {
        try {
            doneLatch.await();
            // After a cancel with disposeOnFinish false, this returns without waiting for the
            // task; otherwise it blocks until the task actually ends.
            if (!cancelToken.isCancelled() || disposeOnFinish) {
                future.get();
            }
            // Cancellation never counts as completion, even if the task finished anyway.
            // onCompletion runs on the calling thread.
            if (!cancelToken.isCancelled()) {
                result.done = true;
                onCompletion.run();
            }
        } catch (CancellationException ignored) {
            // No-op: user-generated
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // The handler receives the task's own exception, not the wrapper.
            errorHandler.accept(e.getCause());
        }
    }
}
