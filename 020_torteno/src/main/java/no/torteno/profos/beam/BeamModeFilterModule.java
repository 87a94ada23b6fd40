package no.torteno.profos.beam;

import java.util.List;
import java.util.stream.Collectors;

import no.torteno.profos.model.BeamType;
import no.torteno.echo.raw1.Raw1Ping;
import no.torteno.echo.raw1.Raw1PingFactory;
import no.torteno.korona.computation.PingProcessor;
import no.torteno.korona.data.datagram.RawDatagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.ChoiceParameter;

/**
 * A ping filter that filters on beam mode for existing raw data. Forwards only pings with RAW1 datagrams whose beam
 * mode matches the beam type selected by the user.
 */
public class BeamModeFilterModule  extends PingProcessor {

    public final ChoiceParameter<BeamType> typeToKeep = new ChoiceParameter<BeamType>(new ParameterName("TypeToKeep", "Type to keep"), BeamType.VERTICAL, "",
            BeamType.values());
    /**
     * Number given to the next forwarded ping. It starts at 1 after every reset, so the output is
     * numbered 1, 2, 3 with no gaps.
     */
    private long pingCounter;

    @Override
    protected void resetState() {
        super.resetState();
        pingCounter = 1;
    }

    @Override
    protected void processPing() {
        Ping ping;
        // Skips pings until one matches. When the input runs out (null), it returns without
        // writing anything.
        for (;;) {
            ping = nextPing();
            if (ping == null)
                return;
            if (matchesTypeToKeep(ping)) {
                break;
            }
        }
        // Ping matches what we want - write it on

        // Override the ping number to keep the filtered result without gaps
        ping.setPingNumber((int) pingCounter++);
        writePing(ping);
    }

    private boolean matchesTypeToKeep(final Ping ping) {
        // Pings with no RAW1 datagrams never match, so they are always dropped.
        final List<RawDatagram> datagrams = ping.getItems(Raw1Ping.class).stream().map(Raw1Ping::getDatagram)
                .collect(Collectors.toList());
        if (datagrams.isEmpty()) {
            return false;
        }
        Raw1PingFactory.checkBeamMode(datagrams, getModuleContainer().getCurrentFile());
        final BeamType beamType;
        // Only the first datagram's beam mode decides. Mode 0 means omni, and any other value
        // means vertical.
        if (datagrams.get(0).getBeamMode() == 0)
            beamType = BeamType.OMNI;
        else
            beamType = BeamType.VERTICAL;
        return beamType == typeToKeep.getValue();
    }

}
