/*
 * A sub-datagram holding a list of instants, exposed through TableOfContentsPingItem. The list is
 * encoded as NT dates by ByteBufferUtils. The private buffer constructor is reached through TYPE's
 * factory reference.
 */
package no.torteno.promus.core.data.datagrams;

import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.List;

import no.torteno.korona.data.datagrams.subdatagrams.BaseSubDatagram;
import no.torteno.korona.data.datagrams.subdatagrams.DatagramSubType;
import no.torteno.korona.data.formats.ek60.io.ByteBufferUtils;
import no.torteno.korona.data.ping.items.TableOfContentsPingItem;

public final class ExcludedPingsTocSubDatagram extends BaseSubDatagram implements TableOfContentsPingItem {

    public static final DatagramSubType TYPE = new DatagramSubType(9, "PROMUS excluded pings toc", ExcludedPingsTocSubDatagram::new);

    private final List<Instant> instants;

    public ExcludedPingsTocSubDatagram(Instant instant, List<Instant> instants) {
        super(instant);
        // Stored without copying; getInstants returns this same list.
        this.instants = instants;
    }

    private ExcludedPingsTocSubDatagram(Instant instant, ByteBuffer in) {
        super(instant);
        instants = ByteBufferUtils.readInstantsAsNTDates(in);
    }

    @Override
    public void write(ByteBuffer out) {
        // Only the list is written; the sub-datagram's own instant is passed in by whoever reads
        // it.
        ByteBufferUtils.writeInstantsAsNTDates(out, instants);
    }

    @Override
    public DatagramSubType getDatagramSubType() {
       return TYPE;
    }

    @Override
    public List<Instant> getInstants() {
        return instants;
    }

}
