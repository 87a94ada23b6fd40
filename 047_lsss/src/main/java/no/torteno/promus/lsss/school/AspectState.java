/*
 * Holds a school's aspect percentage, progress percentage and completion flag. Every setter stores
 * its value and then fires a fresh AspectEvent through the notifier, so listeners see the current
 * pair of percentages after each change.
 */
package no.torteno.promus.lsss.school;

import no.torteno.tools.event.Notifier;

public class AspectState {
    private int aspectPercent = 0;
    private int progressPercent = 0;
    private boolean complete = false;
    private final Notifier<AspectEvent> history = new Notifier<>();
    private final School school;

    public AspectState(School aSchool) {
        school = aSchool;
    }

    public Notifier<AspectEvent> getHistory() {
        return history;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setAspectPercent(int aAspectPercent) {
        aspectPercent = aAspectPercent;
        publish();
    }

    public int getAspectPercent() {
        return aspectPercent;
    }

    /**
     * The event built by publish() carries only the two percentages, so listeners cannot read this
     * flag from it.
     */
    public void setComplete(boolean aComplete) {
        complete = aComplete;
        publish();
    }

    public void setProgressPercent(int aProgressPercent) {
        progressPercent = aProgressPercent;
        publish();
    }

    public int getProgressPercent() {
        return progressPercent;
    }

    private void publish() {
        history.fire(new AspectEvent(aspectPercent, progressPercent, school));
    }
}
