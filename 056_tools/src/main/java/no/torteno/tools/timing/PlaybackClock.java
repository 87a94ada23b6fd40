/*
 * Schedules playback by remembering the data time and wall time of the last frame shown. delayFor
 * only reads that state, so advance must be called when a frame is actually shown for later delays
 * to be measured from it.
 */
package no.torteno.tools.timing;

/**
 * Paces the frames of a playback by their data times: at speed s, a frame whose data time lies t
 * milliseconds after the one shown last is due t / s milliseconds after that one was shown.
 */
public class PlaybackClock {

    private boolean started;
    private long lastDataTime;
    private long lastShownAt;

    /**
     * Milliseconds until the frame with the data time is due; zero or less when it is due now. The
     * first frame is due at once, and so is every frame when restart is set.
     */
    public long delayFor(long dataTime, double speed, boolean restart) {
        if (!started || restart) {
            return 0;
        }
        // Example: at speed 2, a frame whose data time is 1000 ms after the last one is due 500 ms
        // after the last was shown.
        long due = lastShownAt + (long) ((dataTime - lastDataTime) / speed);
        return due - System.currentTimeMillis();
    }

    /** The frame with the data time is shown now. */
    public void advance(long dataTime) {
        started = true;
        lastDataTime = dataTime;
        lastShownAt = System.currentTimeMillis();
    }
}
