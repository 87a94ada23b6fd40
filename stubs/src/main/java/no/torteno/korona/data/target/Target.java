// Stand-in for the processing engine's target record: a target found in a ping, carried as one of the ping's items.
package no.torteno.korona.data.target;

import no.torteno.tools.geo.GeoPoint;

import org.jetbrains.annotations.Nullable;

public class Target {
    @Nullable
    private final GeoPoint position;

    public Target(@Nullable GeoPoint position) {
        this.position = position;
    }

    /** Where the target lies, or null when that is not known. */
    @Nullable
    public GeoPoint getPosition() {
        return position;
    }
}
