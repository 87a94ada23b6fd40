// Stand-in for the desktop host's data set adapter: a plug-in's pings seen at the echogram's pings, matched by time.
package no.torteno.lsss.core.sources.support;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.layers.FileSelection;

import org.jetbrains.annotations.Nullable;

public final class DataSetAdapter {
    private final DataFileSet pings;
    private final FileSelection matcher;

    private DataSetAdapter(DataFileSet pings, FileSelection matcher) {
        this.pings = pings;
        this.matcher = matcher;
    }

    /**
     * @param dataSet  the echogram's data set the view shows
     * @param pings    the plug-in's pings
     * @param matcher  how the plug-in's pings match the echogram's
     */
    public static DataSetAdapter adapt(DataFileSet dataSet, DataFileSet pings, FileSelection matcher) {
        return new DataSetAdapter(pings, matcher);
    }

    /** The plug-in's ping at an echogram ping; null where it has none. */
    @Nullable
    public Ping getPing(PingIndex echogramPing) {
        PingIndex ping = matcher.toPrombePing(echogramPing);
        return ping == null ? null : pings.getPing(ping);
    }
}
