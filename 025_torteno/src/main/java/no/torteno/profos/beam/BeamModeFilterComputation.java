/*
 * Reads pings in turn, drops those whose RAW1 datagrams resolve to the unwanted mode, and
 * renumbers the kept pings from 1.
 */
package no.torteno.profos.beam;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.FilterComputation;
import no.torteno.korona.data.model.DataSet;
import no.torteno.korona.data.model.Ping;
import no.torteno.sonar.profos.model.PingMode;
import no.torteno.beam.raw1.Raw1Datagram;
import no.torteno.beam.raw1.Raw1Reader;

import org.jspecify.annotations.Nullable;

final class BeamModeFilterComputation extends FilterComputation {
    private final BeamModeFilter filter;
    /**
     * Number for the next kept ping. Dropped pings never use a number, so the output has no gaps.
     */
    private long pingCounter = 1;

    BeamModeFilterComputation(final BeamModeFilter filter, final ComputationContext context,
            final DataSet destination) {
        super(filter, context, destination);
        this.filter = filter;
    }

    @Override
    protected @Nullable Ping nextPing() {
        Ping ping;
        // Loops until a ping matches or the input ends, and a null from readPing ends the filter
        // output.
        do {
            ping = readPing();
            if (ping == null) {
                return null;
            }
        } while (!matchesMode(ping));
        ping.getHeader().setPingNumber(pingCounter++);
        return ping;
    }

    private boolean matchesMode(final Ping ping) {
        final var datagrams = ping.datagrams(Raw1Datagram.class).map(Raw1Datagram::getRaw)
            .toList();
        // Pings with no RAW1 datagram are always dropped.
        if (datagrams.isEmpty()) {
            return false;
        }
        Raw1Reader.resolveBeamMode(datagrams, getContext().getInput().getPath());
        // The mode of the first datagram is read only after resolveBeamMode has processed the
        // whole list. A mode of 0 counts as OMNI and any other value counts as VERTICAL.
        return (datagrams.getFirst().mode == 0 ? PingMode.OMNI : PingMode.VERTICAL) == filter.typeToKeep.getValue();
    }
}
