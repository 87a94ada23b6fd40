// Stand-in for the processing engine's navigation of a data set: the positions of its pings, in time order.
package no.torteno.korona.data.meta;

import java.util.List;

import no.torteno.tools.geo.GeoPoint;

public class Navigation {
    private final List<GeoPoint> positions;

    public Navigation(List<GeoPoint> positions) {
        this.positions = positions;
    }
}
