// Stand-in for the desktop host's time offset provider: maps pings between the echosounder's clock and a plug-in
// data source's clock, whose difference (echosounder minus source, in ms) the source's settings give.
package no.torteno.lsss.sync;

import java.util.function.LongSupplier;

import no.torteno.korona.data.DataStore;
import no.torteno.korona.data.ping.Ping;
import no.torteno.lsss.LsssContext;
import no.torteno.tools.range.Span;

/**
 * The offset is read on each use, so edits to the setting behind it take effect at once.
 */
public final class TimeOffsetProvider {
    private final LongSupplier offsetMillis;

    /** The host and the source's store name what it maps between; the stand-in needs only the offset. */
    public TimeOffsetProvider(LsssContext host, DataStore store, LongSupplier offsetMillis) {
        this.offsetMillis = offsetMillis;
    }

    public long getOffsetMillis() {
        return offsetMillis.getAsLong();
    }

    /** The ping moved from the echosounder's clock to the source's: its time minus the offset. */
    public Ping applyOffset(Ping ping) {
        return shifted(ping, -getOffsetMillis());
    }

    /** The ping moved from the source's clock back to the echosounder's: its time plus the offset. */
    public Ping removeOffset(Ping ping) {
        return shifted(ping, getOffsetMillis());
    }

    /** Echosounder times (epoch ms) moved to the source's clock: each minus the offset. */
    public Span<Long> shiftInterval(Span<Long> times) {
        return new Span<>(times.lower - getOffsetMillis(), times.upper - getOffsetMillis());
    }

    private static Ping shifted(Ping ping, long millis) {
        if (millis == 0)
            return ping;
        Ping moved = new Ping(ping.getTime().plusMillis(millis));
        moved.setPingNumber(ping.getPingNumber());
        moved.setPosition(ping.getPosition());
        moved.setDistance(ping.getDistance());
        return moved;
    }
}
