// Stand-in for the processing engine's navigated ping projector: pings placed by their positions and headings.
package no.torteno.korona.util.projection;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

/**
 * Places the pings of a set through their navigation (PingTransform), measured from the reference ping's position.
 */
public class NavigatedPingProjector implements PingProjector {
    private final DataFileSet pings;
    private final PingTransform transform;

    public NavigatedPingProjector(DataFileSet pings, Ping reference) {
        this.pings = pings;
        this.transform = new PingTransform(reference);
    }

    @Override
    public Transform getPingTransform(Ping ping) {
        return transform.getTransform(ping);
    }

    @Override
    public Vector3 project(PingIndex index, float depth) {
        return getPingTransform(pings.getPing(index)).transformPoint(new Vector3(0, 0, -depth));
    }
}
