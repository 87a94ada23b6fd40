package no.torteno.promus.lsss.c.a.a.render;

import no.torteno.tools.math.vector.Vector3f;
import no.torteno.tools.ranges.FloatRange;

public final class MorphologyMath {

    private MorphologyMath() {
    }

    /**
     * π^(1/3)(6V)^(2/3) is the surface area of a sphere with volume V. Dividing by surfaceArea
     * gives 1 for a sphere.
     */
    public static float computeEquivalentSize(float volume, float surfaceArea) {
        return (float) (Math.pow(Math.PI, 1.0/3.0) * Math.pow(6*volume, 2.0/3.0) / surfaceArea);
    }

    public static FloatRange projectToPlane(Vector3f point) {
        return FloatRange.spanning(point.x() / point.z(), point.y() / point.z());
    }
}
