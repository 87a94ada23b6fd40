package no.torteno.promus.lsss.clipping;

import no.torteno.tools.math.geometry.Vector3;

/**
 * Point with the depth that is passed to the shaders as the w coordinate.
 */
record GridVertex(
        Vector3 point,
        float value
) {

    /**
     * Accessors let the draw loops read coordinates without unwrapping point.
     */
    final float getX() {
        return point.getX();
    }

    final float getY() {
        return point.getY();
    }

    final float getZ() {
        return point.getZ();
    }
}
