/*
 * Static helpers that derive single numbers from a school's stored ParameterResult and from its
 * mask.
 */
package no.torteno.prombe.lsss.engine.parameter;

import java.util.NavigableMap;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.prombe.lsss.engine.schools.BeamSet;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.tools.Maxima;
import no.torteno.tools.Minima;
import no.torteno.tools.math.Geometry;
import no.torteno.tools.math.geometry.Vector3;

/**
 * Computes simple metrics from the properties of a school, e.g. aspect ratio.
 */
public final class ShapeMetrics {
    private ShapeMetrics() {
    }

    public static float getArea(School school) {
        ParameterValues s = school.getParameterResult().values;
        // Product of svVolAvg and volume; for example, 0.5 * 200 gives 100.
        return s.svVolAvg * s.volume;
    }

    public static float getMinAspectRatio(School school) {
        Vector3 extent = school.getParameterResult().values.extent;
        // The x and y extents are each divided by the z extent. For example, extent (4, 2, 1)
        // gives 2 here and 4 from getMaxAspectRatio. A zero z extent yields infinity or NaN under
        // float division.
        return Math.min(extent.x / extent.z,
                extent.y / extent.z);
    }

    public static float getMaxAspectRatio(School school) {
        Vector3 extent = school.getParameterResult().values.extent;
        return Math.max(extent.x / extent.z,
                extent.y / extent.z);
    }

    public static float getCompactness(School school) {
        Vector3 extent = school.getParameterResult().values.extent;
        float min = Minima.min(
                extent.x, extent.y, extent.z);
        float max = Maxima.max(
                extent.x, extent.y, extent.z);
        // Smallest extent component divided by the largest; for example, (4, 2, 1) gives 0.25.
        return min / max;
    }

    public static float getOrientation(School school) {
        ParameterValues v = school.getParameterResult().values;
        // Returns Geometry.shapeFactor of the volume and the surface.
        return (float) Geometry.shapeFactor(v.volume, v.surface);
    }

    public static long getDayCount(School school) {
        NavigableMap<PingIndex, BeamSet> sectors
                = school.getMask().getEntries();
        if (sectors.isEmpty()) {
            return 0;
        }
        PingIndex first = sectors.firstKey();
        PingIndex last = sectors.lastKey();
        // Inclusive span of ping numbers covered by the mask. For example, first 10 and last 14
        // give 5.
        return last.getPingNumber() - first.getPingNumber() + 1;
    }
}
