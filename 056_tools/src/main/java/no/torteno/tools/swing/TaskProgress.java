/*
 * Holds a task's title, step count and live position, written by the task and read by a
 * TaskRunner's timer. Step, text and step progress are volatile so the reader sees the writer's
 * latest values; setStep resets the fraction within the step.
 */
package no.torteno.tools.swing;

import no.torteno.tools.ProgressListener;

/**
 * The progress of a task of a number of steps: the step it is at, its text and the progress within
 * the step, as a {@link TaskRunner} shows it.
 */
public class TaskProgress {
    private final String title;
    private final int steps;
    private boolean cancellable;
    private boolean details;
    private volatile int step;
    private volatile String text = "";
    private volatile double stepProgress;

    public TaskProgress(String title, int steps) {
        this.title = title;
        this.steps = steps;
    }

    /** Lets the user cancel the task. */
    public TaskProgress cancellable() {
        cancellable = true;
        return this;
    }

    /** Shows each step's text. */
    public TaskProgress showDetails() {
        details = true;
        return this;
    }

    /** What a runner shows the progress through. */
    public TaskProgress getHandle() {
        return this;
    }

    public void setStep(int step, String text) {
        this.step = step;
        this.text = text;
        stepProgress = 0;
    }

    /** Takes the progress within the current step, 0 to 1. */
    public ProgressListener getListener() {
        // Each report replaces the fraction of the current step until setStep resets it.
        return progress -> stepProgress = progress;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    /** The step's text, when details are shown. */
    public String getText() {
        return details ? text : "";
    }

    /** The progress of the whole task, 0 to 1. */
    public double getProgress() {
        // Example: step 2 of 4 at 0.5 gives (2 + 0.5) / 4 = 0.625; zero steps counts as done, and
        // min caps the result at 1.
        return steps == 0 ? 1 : Math.min(1, (step + stepProgress) / steps);
    }
}
