package no.torteno.promus.lsss.grow;

import java.util.concurrent.atomic.AtomicInteger;

import no.torteno.tools.observable.Listener;

/**
 * Progress listener that sets the school's progress to the share of the
 * total steps that have been listened to.
 */
class ProgressListener implements Listener {

    /**
     * The number of steps done.
     */
    private final AtomicInteger done;

    /**
     * The total number of values to wait for.
     */
    final int total;

    /**
     * The school to update.
     */
    final School school;

    /**
     * Creates a new listener.
     *
     * @param total the total number of steps
     * @param school the school to update
     */
    ProgressListener(
            final int total,
            final School school) {
        this.total = total;
        this.school = school;
        this.done = new AtomicInteger();
    }

    @Override
    public void changed() {
        // Atomic because changed can be called from several growth threads at once.
        final double incremented = done.incrementAndGet();
        final double percentDone = incremented / total;
        // The cast truncates. Example: 7 of 21 gives 0.333 and step 33. SchoolGrower reads this
        // step, with 0 meaning not grown and below 80 meaning small.
        school.getStatus().setStep((int) (percentDone * 100));
    }

}
