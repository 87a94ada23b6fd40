/*
 * Divides world points by the VolumeGrid scale, so with a scale of 4 the point (8, 4, 0) becomes
 * (2, 1, 0) in box units.
 */
package no.torteno.tools.gl.transform;

import no.torteno.tools.graphics.geometry.VolumeGrid;
import no.torteno.tools.math.geometry.Vector3;

/**
 * A volume drawn as a unit box at a scale, and the map of world points into that box's units.
 */
public final class ScaleTransform extends VolumeGrid {

    public ScaleTransform(float scale) {
        super(scale);
    }

    /** The point in the box's units: divided by the scale. */
    public Vector3 apply(Vector3 point) {
        return point.scale(1f / getScale());
    }
}
