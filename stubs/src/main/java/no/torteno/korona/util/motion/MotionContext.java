// Stand-in for the processing engine's motion context: a ping among the pings of its set, for the vessel's motion at it.
package no.torteno.korona.util.motion;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;

public class MotionContext {
    private final DataFileSet pings;
    private final Ping ping;

    public MotionContext(DataFileSet pings, Ping ping) {
        this.pings = pings;
        this.ping = ping;
    }

    public DataFileSet getPings() {
        return pings;
    }

    public Ping getPing() {
        return ping;
    }
}
