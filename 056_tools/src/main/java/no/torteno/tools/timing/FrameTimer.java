package no.torteno.tools.timing;

/**
 * Counts frames as they are drawn, and times the last one.
 */
public class FrameTimer {

    private long frames;
    private long lastTick;
    private long lastInterval;

    /**
     * Called once per frame drawn.
     */
    public void tick() {
        long now = System.nanoTime();
        if (frames > 0) {
            lastInterval = now - lastTick;
        }
        lastTick = now;
        frames++;
    }

    public long getFrameCount() {
        return frames;
    }

    /**
     * Nanoseconds between the last two frames, or 0 before the second.
     */
    public long getLastInterval() {
        return lastInterval;
    }
}
