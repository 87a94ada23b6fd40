package no.torteno.promus.lsss.engine.database;

import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.math.geometry.Box3D;

import org.jetbrains.annotations.Nullable;

record ScatterBounds(float distance, float x, float y, float time) {
    /**
     * Without a last ping the first two fields are 0. The third is the negated model z, e.g. z 15
     * gives −15.
     */
    static ScatterBounds of(@Nullable GeoPoint lastPing, Box3D model,
            float time) {
        GeoPoint basePointRad = lastPing != null ? GeoMath.offset(lastPing, model.getCenter()) : null;

        return new ScatterBounds(basePointRad != null ? (float) basePointRad.getLatitude() : 0.0f,
                basePointRad != null ? (float) basePointRad.getLongitude() : 0.0f, -model.getZ(), time);
    }

    public float getDistance() {
        return distance;
    }
}
