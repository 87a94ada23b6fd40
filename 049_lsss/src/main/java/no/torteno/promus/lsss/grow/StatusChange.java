/*
 * Snapshot of a school's progress and step, fired by each StatusTracker setter.
 */
package no.torteno.promus.lsss.grow;

public record StatusChange(int progress, int step, School school) {

    public int getProgress() {
        return progress;
    }

    public School getSchool() {
        return school;
    }
}
