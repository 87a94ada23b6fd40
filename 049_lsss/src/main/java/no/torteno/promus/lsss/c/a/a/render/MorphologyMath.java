/*
 * Static helpers for a shape ratio and a divide of x and y by z.
 */
package no.torteno.promus.lsss.c.a.a.render;

import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.range.FloatInterval;

public final class MorphologyMath {

    private MorphologyMath() {
    }

    public static float computeEquivalentSize(float volume, float surfaceArea) {
        // A unit sphere gives exactly 1: π^(1/3)·(8π)^(2/3) = 4π, its area.
        return (float) (Math.pow(Math.PI, 1.0/3.0) * Math.pow(6*volume, 2.0/3.0) / surfaceArea);
    }

    public static FloatInterval projectToPlane(Vector3 point) {
        return FloatInterval.ofUnordered(point.x / point.z, point.y / point.z);
    }
}
