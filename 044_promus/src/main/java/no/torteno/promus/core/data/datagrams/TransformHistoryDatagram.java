/*
 * Stores a time-ordered map from instant to SensorOffsetDatagram. Layout: an int count, then for
 * each entry a long NT date key followed by that offset's own fields.
 */
package no.torteno.promus.core.data.datagrams;

import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.korona.data.datagrams.DatagramPingItem;
import no.torteno.korona.data.datagrams.DatagramType;
import no.torteno.tools.time.NTDate;

public final class TransformHistoryDatagram extends DatagramPingItem {

    public static final DatagramType TYPE = DatagramType.simple("CID0", TransformHistoryDatagram::new);

    private final NavigableMap<Instant, SensorOffsetDatagram> byTime;

    public TransformHistoryDatagram(Instant timestamp, NavigableMap<Instant, SensorOffsetDatagram> byTime) {
        super(timestamp);
        this.byTime = byTime;
    }

    public TransformHistoryDatagram(Instant timestamp, ByteBuffer in) {
        super(timestamp);
        // TreeMap keeps entries sorted by instant; a repeated key replaces the earlier entry, so
        // the map may end up with fewer entries than the count.
        byTime = new TreeMap<>();
        int si = in.getInt();
        for (int i = 0; i < si; i++) {
            long ntdate = in.getLong();
            Instant inst = NTDate.ntDateToInstant(ntdate);
            // Each nested offset takes this datagram's instant as its timestamp; the entry's own
            // time lives only in the map key.
            SensorOffsetDatagram sod = new SensorOffsetDatagram(getInstant(), in);
            byTime.put(inst, sod);
        }
    }

    @Override
    public void write(ByteBuffer out) {
        out.putInt(byTime.size());
        // Iteration runs in ascending key order, and the count written first must equal the number
        // of entries that follow.
        for (var e : byTime.entrySet()) {
            out.putLong(NTDate.instantToNTDate(e.getKey()));
            SensorOffsetDatagram sod = e.getValue();
            sod.write(out);
        }
    }

    @Override
    public DatagramType getDatagramType() {
        return TYPE;
    }

    /**
     * Returns the live map, not a copy.
     */
    public NavigableMap<Instant, SensorOffsetDatagram> getByTime() {
        return byTime;
    }

}
