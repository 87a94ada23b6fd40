// Stand-in for the processing engine's datagram readers: decodes the stand-in's datagram lines into the items of a
// ping; a data plug-in sets the factory that makes channel pings of RAW1 datagrams.
package no.torteno.korona.data.datagram;

import java.util.function.Function;

import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.ping.channel.base.BasePing;

import org.jetbrains.annotations.Nullable;

public final class DatagramReaders {

    /** Makes the channel ping of a RAW1 datagram; null until a data plug-in sets it. */
    @Nullable
    public static Function<RawDatagram, ? extends BasePing> pingFactory;

    private DatagramReaders() {
    }

    /**
     * The item a datagram line gives its ping: a RAW1 datagram as the factory's channel ping (read from the file), other
     * types as their datagram.
     */
    public static Object read(DatagramLine line, DataFile file) {
        return switch (line.getType()) {
            case "RAW1" -> {
                RawDatagram datagram = RawDatagram.read(line);
                if (pingFactory == null) {
                    yield datagram;
                }
                BasePing ping = pingFactory.apply(datagram);
                ping.setSource(file);
                yield ping;
            }
            case "PIN0" -> Pin0Datagram.read(line);
            case "PCO0" -> Pco0Datagram.read(line);
            case "SMSM" -> EchoDatagram.read(line);
            default -> {
                if (AscopeDatagram.TYPES.contains(line.getType())) {
                    yield AscopeDatagram.read(line);
                }
                throw new IllegalArgumentException("Unknown datagram type " + line.getType());
            }
        };
    }
}
