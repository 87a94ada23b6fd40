package no.torteno.prombe.lsss.ping2;

import no.torteno.tools.math.vector.Vec3;

/**
 * A pair of endpoints held in final fields, stored as given.
 */
class Segment {

    final Vec3 start;
    final Vec3 end;

    Segment(Vec3 start, Vec3 end) {
        this.start = start;
        this.end = end;
    }

}
