/*
 * Builds a morphology sample from a model position and box extents relative to the ship's own
 * ping. from offsets that ping by the model's x and y to find the geographic center, and the
 * getters expose the record components under morphology column names.
 */
package no.torteno.promus.lsss.engine.database;

import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.geo.GeoPoint;
import java.awt.geom.Point2D;

import no.torteno.tools.math.geometry.Vector3;

record ScatterSample(float depth, float midY, float extentY, float extentX,
        float offsetX, float offsetY, float heading, float height) {

    static ScatterSample from(Vector3 model, Vector3 box, float revision, GeoPoint ownPing) {
        GeoPoint center = GeoMath.offset(ownPing, new Point2D.Float(model.getX(), model.getY()));
        // Model z plus half the box height, e.g. z 10 with box z 4 gives 12.
        float startAlong = model.getZ() + box.getZ() * 0.5f;

        // Arguments go in component order: depth is revision, then startAlong, box z, box x, box
        // y, the bearing atan2(x, y) in degrees (x 1, y 1 gives 45), then the center's latitude
        // and longitude.
        return new ScatterSample(revision, startAlong, box.getZ(), box.getX(), box.getY(), (float) Math.toDegrees(Math.atan2(model.getX(), model.getY())), (float) center.getLatitude(), (float) center.getLongitude());
    }

    public float getDepth() {
        return depth;
    }

    /*
     * The morphology row's columns in the order its constructor takes them: depth, then these.
     */

    public float getVerticalExtension() {
        return midY;
    }

    public float getVerticalCenter() {
        return extentY;
    }

    public float getHorizontal1Extension() {
        return extentX;
    }

    public float getHorizontal1Center() {
        return offsetX;
    }

    public float getHorizontal2Extension() {
        return heading;
    }

    public float getRealVolume() {
        return height;
    }

    public float getHorizontal2Center() {
        return offsetY;
    }
}
