/*
 * Receives save jobs; the two factories either drop each job or run it at once on the caller's
 * thread.
 */
package no.torteno.promus.lsss.school;

@FunctionalInterface
public interface SaveJobScheduler {

    void addSaveJob(Runnable job);

    public static SaveJobScheduler discarding() {
        return r -> {};
    }

    public static SaveJobScheduler synchronous() {
        return Runnable::run;
    }
}
