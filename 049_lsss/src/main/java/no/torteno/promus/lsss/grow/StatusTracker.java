/*
 * Holds a school's progress, step and busy flag, and fires a StatusChange carrying progress, step
 * and the owning school on every setter call, even when the value is unchanged. The busy flag is
 * not part of the event; School reads it through isBusy so that its metrics return 0 while the
 * school is growing.
 */
package no.torteno.promus.lsss.grow;

import no.torteno.tools.event.EventSource;

public final class StatusTracker {

    private int progress = 0;
    private int step = 0;
    private boolean busy = false;
    private final EventSource<StatusChange> changes = new EventSource<StatusChange>();
    private final School school;

    public StatusTracker(School school) {
        this.school = school;
    }

    public EventSource<StatusChange> getChanges() {
        return changes;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        publish();
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
        publish();
    }

    public int getProgress() {
        return progress;
    }

    public void setStep(int step) {
        this.step = step;
        publish();
    }

    public int getStep() {
        return step;
    }

    private void publish() {
        changes.fire(new StatusChange(progress, step, school));
    }

}
