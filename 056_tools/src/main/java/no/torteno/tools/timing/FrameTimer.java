/*
 * Keeps a running count of drawn frames, raised by one per tick.
 */
package no.torteno.tools.timing;

/**
 * Counts frames as they are drawn.
 */
public class FrameTimer {

    private long frames;

    /**
     * Called once per frame drawn.
     */
    public void tick() {
        frames++;
    }
}
