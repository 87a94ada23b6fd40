// Stand-in for the desktop host's file selection of a plug-in's data: the plug-in's pings beside the echogram's pings,
// matched by time.
package no.torteno.lsss.layers;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.tools.range.Range2;

/**
 * A ping of one set goes to the nearest ping in time of the other; the plug-in's times plus the offset are the
 * echogram's times.
 */
public class FileSelection {
    private final DataFileSet echogram;
    private final DataFileSet data;
    private final long offsetMillis;

    public FileSelection(DataFileSet echogram, DataFileSet data, long offsetMillis) {
        this.echogram = echogram;
        this.data = data;
        this.offsetMillis = offsetMillis;
    }

    /** The plug-in's time (epoch milliseconds) of an echogram time. */
    public long toPrombeTime(long echogramMillis) {
        return echogramMillis - offsetMillis;
    }

    /** The plug-in's ping nearest in time to an echogram ping. */
    public PingIndex toPrombePing(PingIndex echogramPing) {
        return data.getClosestPingIndex(time(echogramPing, -offsetMillis), PingMapping.TIME);
    }

    /** The echogram ping nearest in time to one of the plug-in's pings. */
    public PingIndex toLsssPing(PingIndex dataPing) {
        return echogram.getClosestPingIndex(time(dataPing, offsetMillis), PingMapping.TIME);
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
