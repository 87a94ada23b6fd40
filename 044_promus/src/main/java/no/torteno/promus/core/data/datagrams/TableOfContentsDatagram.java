/*
 * A top-level datagram carrying a list of instants, exposed through TableOfContentsPingItem. It
 * uses the same NT-date list encoding as ExcludedPingsTocSubDatagram, and the public buffer
 * constructor serves TYPE's factory.
 */
package no.torteno.promus.core.data.datagrams;

import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.List;

import no.torteno.korona.data.datagrams.DatagramPingItem;
import no.torteno.korona.data.datagrams.DatagramType;
import no.torteno.korona.data.formats.ek60.io.ByteBufferUtils;
import no.torteno.korona.data.ping.items.TableOfContentsPingItem;

public final class TableOfContentsDatagram extends DatagramPingItem implements TableOfContentsPingItem {

    public static final DatagramType TYPE = DatagramType.simple("CTC0", TableOfContentsDatagram::new);

    private final List<Instant> instants;

    public TableOfContentsDatagram(Instant timestamp, List<Instant> instants) {
        super(timestamp);
        // Stored without copying; getInstants hands out the same list.
        this.instants = instants;
    }

    public TableOfContentsDatagram(Instant instant, ByteBuffer in) {
        super(instant);
        instants = ByteBufferUtils.readInstantsAsNTDates(in);
    }

    @Override
    public void write(ByteBuffer out) {
        ByteBufferUtils.writeInstantsAsNTDates(out, instants);
    }

    @Override
    public DatagramType getDatagramType() {
        return TYPE;
    }

    @Override
    public List<Instant> getInstants() {
        return instants;
    }

}
