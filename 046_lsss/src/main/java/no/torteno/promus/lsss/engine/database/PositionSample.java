/*
 * Holds one position record built from a pair of geometry sample points, combining their depths
 * and grid coordinates with a latitude and longitude found by moving a start position by the first
 * sample's offset.
 */
package no.torteno.promus.lsss.engine.database;

import no.torteno.tools.geo.Position;
import no.torteno.tools.geo.Positions;
import no.torteno.tools.math.geometry.SamplePoint;

record PositionSample(float time, float startDepth, float depth, float northing, float easting, float heading, float latitude, float longitude) {

    /**
     * Heading and the moved position come from fromSample; depth, northing and easting come from
     * toSample. startDepth is fromSample depth plus half of toSample depth, so depths 10 and 4
     * give 12.
     */
    static PositionSample create(SamplePoint fromSample, SamplePoint toSample, float floorDepth, Position initDate) {
        Position sampleDate = Positions.move(initDate, fromSample.getOffset());
        return new PositionSample(floorDepth,
                fromSample.getDepth() + 0.5f * toSample.getDepth(),
                toSample.getDepth(),
                toSample.getNorthing(),
                toSample.getEasting(),
                fromSample.getHeading(),
                (float) sampleDate.getLatitude(),
                (float) sampleDate.getLongitude());
    }
    
    public float getTime() {
        return time;
    }

}
