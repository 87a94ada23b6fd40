/*
 * Immutable snapshot of a school's aspect and progress percentages, which AspectState creates each
 * time one of its values changes and passes to its listeners.
 */
package no.torteno.promus.lsss.school;

public class AspectEvent {
    private final int aspectPercent;
    private final int progressPercent;
    private final School school;

    public AspectEvent(int aspectPercent, int progressPercent, School school) {
        this.aspectPercent = aspectPercent;
        this.progressPercent = progressPercent;
        this.school = school;
    }

    public School getSchool() {
        return school;
    }

    public int getAspectPercent() {
        return aspectPercent;
    }

    public int getProgressPercent() {
        return progressPercent;
    }
}
