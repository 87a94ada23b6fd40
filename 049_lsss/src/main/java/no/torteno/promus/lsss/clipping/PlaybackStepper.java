/*
 * Advances the ping cursor by one ping per timer tick within the controller's playback range and
 * sets each next delay from the time gap between pings. setDirection fixes the step sign and takes
 * a snapshot of the range, so a later change to the controller's range is seen only after the next
 * setDirection call.
 */
package no.torteno.promus.lsss.clipping;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;

final class PlaybackStepper implements ActionListener {

    private int stepSize;
    private PingRange range = PingRange.EMPTY;
    private boolean restartPending;

    final PingToolbar owner;

    PlaybackStepper(PingToolbar owner) {
        this.owner = owner;
    }

    void setDirection(boolean drawGoodQuality) {
        // True steps forward by one ping, false backward.
        stepSize = drawGoodQuality ? +1 : -1;
        this.range = owner.controller.getPlaybackRange();
        restartPending = true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PingIndex currentPing = owner.controller.pingCursor.getCurrent();
        if (currentPing == null) {
            owner.stop();
            return;
        }
        long targetNumber = currentPing.getPingNumber() + stepSize;
        long min = range.start.getPingNumber();
        long max = range.end.getPingNumber() - 1;
        if (targetNumber < min || targetNumber > max) {
            // Leaving the range wraps to the far end when looping or on the first tick after
            // setDirection, so starting at the end restarts playback instead of stopping; with
            // range 10 to 20, stepping forward from 19 goes to 10.
            if (restartPending || owner.controller.loop.isTrue()) {
                targetNumber = stepSize > 0 ? min : max;
            } else {
                owner.stop();
                return;
            }
        }
        restartPending = false;
        PingIndex targetPing = owner.controller.pingData.getIndex().getPing(targetNumber);
        owner.controller.pingCursor.setCurrent(targetPing);

        int delay = delayFor(targetPing);
        owner.playTimer.setDelay(delay);
    }

    /**
     * The delay is the absolute time gap to the following ping, wrapped the same way as
     * actionPerformed, divided by the speed; a gap of 400 at speed 2 gives 200.
     */
    private int delayFor(PingIndex currentPing) {
        long targetNumber = currentPing.getPingNumber() + stepSize;
        long min = range.start.getPingNumber();
        long max = range.end.getPingNumber() - 1;
        if (targetNumber < min || targetNumber > max) {
            targetNumber = stepSize > 0 ? min : max;
        }
        PingIndex nextPing = owner.controller.pingData.getIndex().getPing(targetNumber);
        return (int) (1f / owner.controller.speed.getValue().floatValue() * Math.abs(nextPing.getNtDate() - currentPing.getNtDate()));
    }

    /**
     * Only a running timer is touched; without a current ping the old delay is kept, and restart
     * applies the delay to the very next tick.
     */
    final void refreshDelay() {
        if (owner.playTimer.isRunning()) {
            PingIndex currentPing = owner.controller.pingCursor.getCurrent();
            int delay = currentPing != null
                    ? delayFor(currentPing)
                    : owner.playTimer.getDelay();
            owner.playTimer.setDelay(delay);
            owner.playTimer.setInitialDelay(delay);
            owner.playTimer.restart();
        }
    }
}
