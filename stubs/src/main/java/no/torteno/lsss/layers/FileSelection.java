// Stand-in for the desktop host's file selection of a plug-in's data: the plug-in's pings beside the echogram's pings,
// matched by time.
package no.torteno.lsss.layers;

import java.util.function.LongSupplier;
import java.util.function.Supplier;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LsssContext;
import no.torteno.tools.range.Range2;
import no.torteno.tools.range.Span;

/**
 * A ping of one set goes to the nearest ping in time of the other; the plug-in's times plus the offset are the
 * echogram's times.
 */
public class FileSelection {
    private final Supplier<DataFileSet> echogram;
    private final Supplier<DataFileSet> data;
    private final LongSupplier offset;

    public FileSelection(DataFileSet echogram, DataFileSet data, long offsetMillis) {
        this.echogram = () -> echogram;
        this.data = () -> data;
        this.offset = () -> offsetMillis;
    }

    /**
     * Follows the host's main echogram, the plug-in's pings loaded now and an offset read on each use.
     *
     * @param offsetNt the echogram's time minus the plug-in's, in units of 100 ns
     */
    public FileSelection(LsssContext host, Supplier<DataFileSet> data, LongSupplier offsetNt) {
        this.echogram = () -> host.getViewer().getDataFileSet();
        this.data = data;
        this.offset = () -> offsetNt.getAsLong() / 10_000;
    }

    /** The plug-in's ping numbered so (from 0 in its loaded pings); null outside them. */
    @org.jetbrains.annotations.Nullable
    public PingIndex positionAt(long index) {
        return data.get().getPingIndex(index);
    }

    /** The plug-in's time (epoch milliseconds) of an echogram time. */
    public long toPrombeTime(long echogramMillis) {
        return echogramMillis - offset.getAsLong();
    }

    /** The plug-in's times (epoch milliseconds) of an echogram time range. */
    public Range2<Long> map(Range2<Long> echogramMillis) {
        return new Span<>(toPrombeTime(echogramMillis.lower), toPrombeTime(echogramMillis.upper));
    }

    /** The number of the echogram ping nearest to a time (epoch milliseconds) of the plug-in's. */
    public long toEchogramIndex(long dataMillis) {
        DataFileSet pings = echogram.get();
        return pings.isEmpty() ? 0 : pings.getClosestPingIndex(dataMillis + offset.getAsLong(), PingMapping.TIME).getPingNumber();
    }

    /** The plug-in's ping nearest in time to an echogram ping. */
    public PingIndex toPrombePing(PingIndex echogramPing) {
        return data.get().getClosestPingIndex(time(echogramPing, -offset.getAsLong()), PingMapping.TIME);
    }

    /** The echogram ping nearest in time to one of the plug-in's pings. */
    public PingIndex toLsssPing(PingIndex dataPing) {
        return echogram.get().getClosestPingIndex(time(dataPing, offset.getAsLong()), PingMapping.TIME);
    }

    /** The plug-in's pings nearest to the ends of an echogram range. */
    public PingRange toPrombeRange(Range2<PingIndex> echogramRange) {
        return PingRange.ofUnsorted(toPrombePing(echogramRange.lower), toPrombePing(echogramRange.upper));
    }

    /** The echogram pings nearest to the ends of a range of the plug-in's pings. */
    public PingRange toLsssRange(Range2<PingIndex> dataRange) {
        return PingRange.ofUnsorted(toLsssPing(dataRange.lower), toLsssPing(dataRange.upper));
    }

    private static double time(PingIndex ping, long offset) {
        return PingMapping.instantToTimeValue(ping.getInstant()) + offset;
    }
}
