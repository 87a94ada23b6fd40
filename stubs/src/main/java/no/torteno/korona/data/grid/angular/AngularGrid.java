// Stand-in for the processing engine's angular grid: a data component giving the angles of a fan of beams.
package no.torteno.korona.data.grid.angular;

import java.util.List;

import no.torteno.korona.data.datagram.Datagram;

public interface AngularGrid {
    /** The configuration datagrams the grid was built from. */
    List<Datagram> getSourceConfigs();

    AngularGrid copy();
}
