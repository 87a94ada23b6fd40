/*
 * Whole-school parameter values. The box fields start as NaN and depthRange starts as EMPTY until
 * calculators fill them; surface, volume and svVolAvg default to zero.
 */
package no.torteno.prombe.lsss.engine.parameter;

import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.range.FloatInterval;

public final class ParameterValues
        implements SampleValue {
    public GeoPoint location = new GeoPoint(Double.NaN, Double.NaN);

    public Vector3 center
            = new Vector3(Float.NaN, Float.NaN, Float.NaN);
    public Vector3 extent
            = new Vector3(Float.NaN, Float.NaN, Float.NaN);
    public float rotation = Float.NaN;

    public FloatInterval depthRange = FloatInterval.EMPTY;
    public float surface;
    public float volume;
    public float svVolAvg;

    /**
     * Only this package can create instances.
     */
    ParameterValues() {
    }
}
