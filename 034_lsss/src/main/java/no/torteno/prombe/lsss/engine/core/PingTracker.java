package no.torteno.prombe.lsss.engine.core;

import java.util.Optional;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.tools.event.EventSource;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks the selected ping and keeps it in step with frame changes.
 */
public final class PingTracker {

    private final EngineSession session;
    // Fired with the newly selected ping, or empty when none is selected.
    private final EventSource<Optional<Ping>> selection = new EventSource<>();

    // The selected ping, if any.
    @Nullable
    private volatile Ping current;

    public PingTracker(EngineSession session) {
        this.session = session;
        session.getChanges().addListener(() -> {
            var frame = session.getCurrentFrame();
            PingRange extent = frame.getTotalRange();

            // A frame with no pings leaves no ping to track.
            if (extent.isEmpty()) {
                setPosition(null);
                return;
            }

            // Keep the current ping's time, or start at the beginning of the range.
            var ping = current;
            // The lookup uses NEAREST, so the new frame need not hold a ping at exactly the old
            // time.
            PingIndex next = ping != null
                    ? frame.getClosestPingIndex(PingMapping.instantToTimeValue(ping.getTime()), PingMapping.TIME)
                    : extent.lower;


            // Clear first so listeners are notified even when the ping stays the same
            setPosition(null);
            setPosition(next);
        });
    }

    /**
     * Signal fired when the selected ping changes.
     */
    public EventSource<Optional<Ping>> getSelection() {
        return selection;
    }

    /**
     * The ping currently being worked with.
     */
    @Nullable
    public Ping getCurrent() {
        return current;
    }

    /**
     * Reference of the current ping, or null.
     */
    @Nullable
    public PingIndex getCurrentPosition() {
        var ping = current;
        return ping == null ? null : ping.getPingIndex();
    }

    /**
     * Selects the ping at the given reference and notifies the listeners.
     */
    public void setPosition(@Nullable PingIndex position) {
        var frame = session.getCurrentFrame();
        if (position != null && position.equals(frame.getTotalRange().upper)) {
            // The range's end reference is resolved to an actual ping.
            position = frame.getClosestPingIndex(PingMapping.instantToTimeValue(position.getInstant()), PingMapping.TIME);
        }
        // An unchanged position returns here before firing, which is why the frame listener clears
        // first.
        if (getCurrentPosition() == position) {
            return;
        }
        current = position == null ? null : frame.getPing(position);
        // Listeners get an empty Optional when the selection is cleared.
        selection.fire(Optional.ofNullable(current));
    }

    /**
     * Selects the ping found for the given time and notifies the listeners.
     *
     * @param millis time of the target ping
     */
    public void seekToTime(long millis) {
        setPosition(session.getCurrentFrame().getClosestPingIndex(PingMapping.ofTime(millis), PingMapping.TIME));
    }

    /**
     * Moves the selection by the given offset from the current ping and notifies the
     * listeners. Does nothing without a selected ping or when no ping is found there.
     *
     * @param millis offset to move by
     */
    public void advanceBy(long millis) {
        Ping ping = current;
        if (ping == null) {
            return;
        }
        // The offset may be negative to move back. The target is searched from the current ping's
        // time in milliseconds.
        PingIndex target = session.getCurrentFrame().getContainingPingIndex(
                PingMapping.ofTime(ping.getTimeMillis() + millis), PingMapping.TIME);
        // When no ping is found, the selection stays as it is and no listener is notified.
        if (target == null) {
            return;
        }
        setPosition(target);
    }

    /**
     * Moves the selection by the given number of pings (negative to move back) and notifies the
     * listeners. Does nothing without a selected ping or past the first or last ping.
     */
    public void step(int pings) {
        PingIndex position = getCurrentPosition();
        if (position == null) {
            return;
        }
        PingIndex target = session.getCurrentFrame().getContainingPingIndex(
                position.getPingNumber() + pings, PingMapping.PINGS);
        if (target != null) {
            setPosition(target);
        }
    }

}
