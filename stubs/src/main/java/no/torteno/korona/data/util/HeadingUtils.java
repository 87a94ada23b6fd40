// Stand-in for the processing engine's heading lookup: the vessel's heading at a ping.
package no.torteno.korona.data.util;

import java.util.Optional;

import no.torteno.korona.data.datagram.Pin0Datagram;
import no.torteno.korona.data.file.DataOptions;
import no.torteno.korona.data.ping.Ping;

public final class HeadingUtils {

    private HeadingUtils() {
    }

    /** The heading (degrees) of the ping's PIN0 datagram; empty when the ping has none. */
    public static Optional<Double> findHeading(Ping ping, DataOptions data) {
        return Optional.ofNullable(ping.get(Pin0Datagram.class)).map(pin0 -> pin0.heading);
    }
}
