/*
 * Ping module that removes the Dep0Datagram from a ping holding exactly one; with several it only
 * prints a message, and with none it does nothing.
 */
package no.torteno.promus.bottom;

import java.util.List;

import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.data.datagram.Dep0Datagram;
import no.torteno.korona.data.ping.Ping;

public class RemoveExtraDep0 extends SimplePingModule {

    @Override
    protected void processPing(Ping frame) {
        List<Dep0Datagram> e = frame.getItems(Dep0Datagram.class);
        if (e.size()>1) {
            System.out.println("todo: more than one dep0 datagram");
        } else if (e.size()==1) {
            frame.removeAll(Dep0Datagram.class);
        }
    }
}
