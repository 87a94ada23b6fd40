/*
 * Keeps the scale for subclasses such as ScaleTransform, and gives the per-corner plane distances
 * that ClippedCube takes as values.
 */
package no.torteno.tools.graphics.geometry;

import no.torteno.tools.math.Geometry;
import no.torteno.tools.math.geometry.Vector3;

/**
 * A volume drawn as a unit box at a scale.
 */
public class VolumeGrid {

    private final float scale;

    public VolumeGrid(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Each corner's signed distance from the plane through the point with the given unit normal
     * (positive on the normal's side), as {@link ClippedCube} clips by.
     */
    public static float[] clipValues(Vector3[] corners, Vector3 point, Vector3 normal) {
        float[] values = new float[corners.length];
        for (int i = 0; i < corners.length; i++) {
            // Fed to ClippedCube with level 0, these keep the part of the box on the side opposite
            // the normal, where distances are at most 0.
            values[i] = Geometry.signedDistance(corners[i], point, normal);
        }
        return values;
    }
}
