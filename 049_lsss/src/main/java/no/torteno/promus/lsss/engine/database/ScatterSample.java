package no.torteno.promus.lsss.engine.database;

import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.math.geometry.Box3D;

record ScatterSample(float depth, float midY, float extentY, float extentX,
        float offsetX, float offsetY, float heading, float height) {

    /**
     * Centre is the own ping offset by the model centre. The second field is model z plus half the
     * box z, e.g. 10 + 4 × 0.5 = 12.
     */
    static ScatterSample from(Box3D model, Box3D box, float revision, GeoPoint ownPing) {
        GeoPoint center = GeoMath.offset(ownPing, model.getCenter());
        float startAlong = model.getZ() + box.getZ() * 0.5f;

        return new ScatterSample(revision, startAlong, box.getZ(), box.getX(), box.getY(), model.getRotation(), (float) center.getLatitude(), (float) center.getLongitude());
    }

    public float getDepth() {
        return depth;
    }
}
