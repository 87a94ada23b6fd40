// Stand-in for the processing engine's datagram handler: what a plug-in does with each datagram read.
package no.torteno.korona.data.datagram.handlers;

import no.torteno.korona.data.datagram.Datagram;

public interface DatagramHandler {
    void handle(Datagram datagram);
}
