// Stand-in for the processing engine's ping animator: plays a data file set's pings forward or backward, paced by
// their times at a chosen speed.
package no.torteno.korona.data.animation;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.Timer;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.tools.timing.PlaybackClock;

/**
 * Each step selects the next (or previous) ping once its time is due at the speed; playing stops at the end of the
 * pings, or when there is no current ping, and then tells the owner.
 */
public class PingAnimator {
    private final Supplier<DataFileSet> pings;
    private final Supplier<PingIndex> current;
    private final Consumer<PingIndex> select;
    private final Runnable stopped;
    private final PlaybackClock clock = new PlaybackClock();
    private final Timer timer = new Timer(10, e -> step());
    private volatile float speed = 1f;
    private volatile boolean forward = true;
    private boolean restart;

    /**
     * @param pings   the pings played
     * @param current the ping shown now
     * @param select  shows a ping
     * @param stopped told when playing stops by itself
     */
    public PingAnimator(Supplier<DataFileSet> pings, Supplier<PingIndex> current, Consumer<PingIndex> select,
            Runnable stopped) {
        this.pings = pings;
        this.current = current;
        this.select = select;
        this.stopped = stopped;
    }

    /** Real time to animation time: 2 plays twice as fast as the pings were recorded. */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }

    public void start() {
        restart = true;
        timer.start();
    }

    public void stop() {
        timer.stop();
    }

    private void step() {
        PingIndex at = current.get();
        PingIndex next = at == null ? null : forward ? pings.get().next(at) : pings.get().previous(at);
        if (next == null) {
            stop();
            stopped.run();
            return;
        }
        long time = next.getInstant().toEpochMilli();
        // Backward, the pings' times run down: pace by the time distance either way.
        long paced = forward ? time : -time;
        if (clock.delayFor(paced, speed, restart) <= 0) {
            restart = false;
            clock.advance(paced);
            select.accept(next);
        }
    }
}
