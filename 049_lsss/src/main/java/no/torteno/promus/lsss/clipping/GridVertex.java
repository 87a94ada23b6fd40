package no.torteno.promus.lsss.clipping;

import no.torteno.tools.math.geom.Vec3f;

/**
 * Point with the depth that is passed to the shaders as the w coordinate.
 */
record GridVertex(
        Vec3f point,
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
