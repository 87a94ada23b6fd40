/*
 * Holds one scatter point as latitude, longitude, depth and time, built from a geometry sample and
 * an optional start position.
 */
package no.torteno.promus.lsss.engine.database;

import no.torteno.tools.geo.Position;
import no.torteno.tools.geo.Positions;
import no.torteno.tools.math.geometry.SamplePoint;

import org.jspecify.annotations.Nullable;

record ScatterPoint(float latitude, float longitude, float depth, float time) {
    static ScatterPoint create(@Nullable Position initDate, SamplePoint scatterSample, float timeStamp) {
        // Without a start position, latitude and longitude stay 0. Depth is stored with its sign
        // flipped, so a sample depth of 25 becomes -25.
        Position pointDate = initDate != null ? Positions.move(initDate, scatterSample.getOffset()) : null;
        return new ScatterPoint(
                pointDate != null ? (float) pointDate.getLatitude() : 0,
                pointDate != null ? (float) pointDate.getLongitude() : 0,
                -scatterSample.getDepth(),
                timeStamp);
    }

    public float getLatitude() {
        return latitude;
    }
}
