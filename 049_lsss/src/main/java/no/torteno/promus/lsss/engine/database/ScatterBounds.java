package no.torteno.promus.lsss.engine.database;

import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.geo.GeoPoint;
import java.awt.geom.Point2D;

import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

record ScatterBounds(float distance, float x, float y, float time) {
    /**
     * Without a last ping the second and third fields are 0. The fourth is the negated model z, e.g. z 15
     * gives −15.
     */
    static ScatterBounds of(@Nullable GeoPoint lastPing, Vector3 model,
            float time) {
        GeoPoint basePointRad = lastPing != null ? GeoMath.offset(lastPing, new Point2D.Float(model.getX(), model.getY())) : null;

        return new ScatterBounds(time, basePointRad != null ? (float) basePointRad.getLatitude() : 0.0f,
                basePointRad != null ? (float) basePointRad.getLongitude() : 0.0f, -model.getZ());
    }

    public float getDistance() {
        return distance;
    }

    /*
     * The position row's columns in the order its constructor takes them: the distance, then these.
     */

    public float getLatitude() {
        return x;
    }

    public float getLongitude() {
        return y;
    }

    public float getDepth() {
        return time;
    }
}
