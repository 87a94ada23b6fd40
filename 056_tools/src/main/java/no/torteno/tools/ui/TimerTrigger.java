package no.torteno.tools.ui;

import java.awt.Component;
import java.awt.event.HierarchyEvent;

import javax.swing.Timer;

import no.torteno.tools.progress.DebouncedTask;

/**
 * Run a callback on a timer, but only while the component is being shown.
 */
public class TimerTrigger {
    private final Component component;
    private final Timer timer;

    private TimerTrigger(Component component, int delay, DebouncedTask callback) {
        this.component = component;
        timer = new Timer(delay, e -> callback.listen());
        // With no initial delay the callback runs immediately on each start, including after the
        // component is shown again.
        timer.setInitialDelay(0);  // trigger on startup
        // The timer runs only while showing; hiding stops it and showing restarts it.
        this.component.addHierarchyListener((e) -> {
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                updateTimer();
            }
        });
        if (this.component.isShowing()) {
            // Start right away if the component is already showing.
            timer.start();
        }
    }

    /** Run the given callback repeatedly with the given delay in milliseconds while the component is showing. */
    public static void runWhileShowing(Component component, int delay, DebouncedTask callback) {
        new TimerTrigger(component, delay, callback);
    }

    private void updateTimer() {
        if (component.isShowing()) {
            timer.start();
        } else {
            timer.stop();
        }
    }
}
