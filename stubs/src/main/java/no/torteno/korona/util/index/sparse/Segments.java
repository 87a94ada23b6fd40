// Stand-in for the processing engine's splitting of a beam sample's volume (no.torteno.korona.util.ranges.volume)
// into points a sparse grid counts.
package no.torteno.korona.util.index.sparse;

import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.math.Geometry;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.range.FloatInterval;

/**
 * A sample's volume is the box of ranges, azimuths (theta) and zenith angles (phi) given; it is split in two along
 * each of them and each part's centre placed in the world through the transform.
 */
public final class Segments {
    private static final int PARTS = 2;

    private Segments() {
    }

    public static List<Vector3> split(Transform transform, FloatInterval range, FloatInterval theta, FloatInterval phi) {
        List<Vector3> points = new ArrayList<>(PARTS * PARTS * PARTS);
        for (int i = 0; i < PARTS; i++) {
            for (int j = 0; j < PARTS; j++) {
                for (int k = 0; k < PARTS; k++) {
                    points.add(transform.transformPoint(Geometry.sphericalToVector3(part(range, i), part(theta, j),
                            part(phi, k))));
                }
            }
        }
        return points;
    }

    private static double part(FloatInterval interval, int index) {
        return interval.lo + (index + 0.5) * (interval.hi - interval.lo) / PARTS;
    }
}
