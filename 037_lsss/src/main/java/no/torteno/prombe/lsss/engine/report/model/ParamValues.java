package no.torteno.prombe.lsss.engine.report.model;

import no.torteno.tools.geo.GeoPosition;
import no.torteno.tools.math.vector.Vector3f;
import no.torteno.tools.range.Range;

/**
 * Aggregate report values for one whole school: geographic center, box vectors, rotation, depth
 * zone, volume and average Sv.
 */
public class ParamValues extends ParamBase {
    /**
     * NaN and EMPTY defaults mark a value as not computed; volume and svVolAvg instead default to
     * 0.
     */
    public GeoPosition center = new GeoPosition(Double.NaN, Double.NaN);
    public Vector3f min = new Vector3f(Float.NaN, Float.NaN, Float.NaN);
    public Vector3f max = new Vector3f(Float.NaN, Float.NaN, Float.NaN);
    public float rotation = Float.NaN;
    public Range zone = Range.EMPTY;
    public float volume;
    public float svVolAvg;
}
