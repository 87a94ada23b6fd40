/*
 * Ping module that copies the depth of one channel's CountedRecord into a new Dep0Datagram. If a
 * Dep0Datagram is already present, it only prints a message. Otherwise it takes the first
 * CountedRecord whose value equals the Channel parameter and adds a Dep0Datagram carrying that
 * value and depth.
 */
package no.torteno.promus.bottom;

import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.data.datagram.Dep0Datagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.echo.CountedRecord;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

public class CloneDep1ToDep0 extends SimplePingModule {
    public final IntParameter channel = new IntParameter(new ParameterName("Channel"), 1, Unit.NONE, "The channel to copy dep1 from");

    @Override
    protected void processPing(Ping frame) {
        Dep0Datagram dep0 = frame.get(Dep0Datagram.class);
        if (dep0 != null) {
            System.out.println("problem, already dep0 present before clonedep1todep0");
        } else {
            // With no matching record, orElse yields null and the ping is left unchanged.
            CountedRecord dep1Record = frame.getItems(CountedRecord.class).stream().filter(r -> r.getValue() == channel.getInt()).findFirst().orElse(null);
            if (dep1Record!=null) {
                // Build a new dep0 datagram from the dep1 record of the selected channel.
                Dep0Datagram clone = new Dep0Datagram(dep1Record.getValue());
                clone.setValue(dep1Record.getValue());
                clone.setDepth(dep1Record.getDepth());

                frame.add(clone);
            }
        }
    }
}
