/*
 * Runs a task given a CancelToken while a Swing ProgressMonitor, polled by a timer, shows the
 * TaskProgress. Called from the event thread, it starts itself again on a new thread named after
 * the title, so the monitor can update while the task runs.
 */
package no.torteno.tools.swing;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.function.Consumer;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import no.torteno.tools.concurrent.CancelToken;

import org.jetbrains.annotations.Nullable;

/**
 * Runs a task while a progress monitor over the parent shows its progress (none when headless);
 * cancelling the monitor cancels the task's token. Called on the event thread, it runs the task on
 * a thread of its own, else on the calling thread.
 */
public class TaskRunner {
    @Nullable
    private final Component parent;
    private final TaskProgress progress;

    public TaskRunner(@Nullable Component parent, TaskProgress progress) {
        this.parent = parent;
        this.progress = progress;
    }

    public void run(Consumer<CancelToken> task) {
        CancelToken token = new CancelToken();
        if (SwingUtilities.isEventDispatchThread()) {
            new Thread(() -> run(task), progress.getTitle()).start();
            return;
        }
        if (GraphicsEnvironment.isHeadless()) {
            task.accept(token);
            return;
        }
        // Scaled 0 to 1000, so a progress fraction maps to thousandths; for example 0.625 becomes
        // 625.
        ProgressMonitor monitor = new ProgressMonitor(parent, progress.getTitle(), "", 0, 1000);
        // Polled every 200 ms on the event thread; the monitor's cancel only reaches the token
        // when the progress is cancellable.
        Timer timer = new Timer(200, e -> {
            monitor.setProgress((int) (1000 * progress.getProgress()));
            monitor.setNote(progress.getText());
            if (progress.isCancellable() && monitor.isCanceled()) {
                token.cancel();
            }
        });
        timer.start();
        try {
            task.accept(token);
        } finally {
            timer.stop();
            // Closing is queued on the event thread even when the task throws.
            SwingUtilities.invokeLater(monitor::close);
        }
    }
}
