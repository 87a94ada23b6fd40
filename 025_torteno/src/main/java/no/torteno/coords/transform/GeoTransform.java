package no.torteno.coords.transform;

import java.awt.geom.Point2D;

import no.torteno.profos.data.Point;
import no.torteno.profos.data.SonarRecord;
import no.torteno.profos.config.ProfosTransducerParams;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.geo.GeoPoint;

import org.jspecify.annotations.Nullable;

/**
 * Translates between geographic positions and planar positions relative to an
 * origin derived from a {@link SonarRecord}.
 */
public final class GeoTransform {

    private final PolarGrid grid;
    private final GeoPoint origin;
    private final GeoPoint scale;

    /**
     * Create a transform around a record position.
     *
     * @param env transducer parameters
     * @param reference record giving the origin of the transformation
     */
    public GeoTransform(ProfosTransducerParams env, SonarRecord reference) {
        this(env, reference, null);
    }

    /**
     * Create a transform around a record position.
     *
     * @param env transducer parameters
     * @param reference record giving the origin of the transformation
     * @param scaleSource non-null gives the scale to be used; null derives
     * it from the position of the reference record
     */
    public GeoTransform(ProfosTransducerParams env,
            SonarRecord reference,
            @Nullable GeoTransform scaleSource) {

        this.grid = new PolarGrid(reference);

        // Passing another transform lets several transforms share one scale, so their planar
        // coordinates can be compared.
        if (scaleSource == null) {
            this.scale = GeoMath.scaleAt(reference.getPosition().getPoint());
        } else {
            this.scale = scaleSource.scale;
        }

        // x is the along offset and y the athwart offset of the transducer.
        Point2D t = new Point2D.Double(env.alongOffset.getValue(), env.athwartOffset.getValue());
        double azm = Math.toRadians(reference.getPosition().getHeading());
        double sinAz = Math.sin(azm);
        double cosAz = Math.cos(azm);
        // Rotates (along, athwart) by the heading into east and north shifts. At heading 0,
        // athwart 5 gives east +5. At heading 90°, along 10 gives east +10 and north 0.
        double lngShift = sinAz * t.getX() + cosAz * t.getY();
        double latShift = cosAz * t.getX() - sinAz * t.getY();
        GeoPoint p0 = reference.getPosition().getPoint();

        // toPoint multiplies degree differences by scale, so dividing by scale turns the planar
        // shift back into degrees.
        this.origin = new GeoPoint(
                p0.getLongitude() + lngShift / scale.getLongitude(),
                p0.getLatitude() + latShift / scale.getLatitude());

    }

    /**
     * Return origin as a geo point
     *
     * @return origin
     */
    public GeoPoint getOrigin() {
        return origin;
    }

    /**
     * Get a (lon,lat) scale
     *
     * @return scale
     */
    public GeoPoint getScale() {
        return scale;
    }

    /**
     * Planar offset from origin, scaled per axis. toGeo is its exact inverse.
     */
    public Point2D toPoint(GeoPoint geo) {
        double lambda = (geo.getX() - origin.getX()) * scale.getX();
        double phi = (geo.getY() - origin.getY()) * scale.getY();
        return new Point2D.Double(lambda, phi);
    }

    public GeoPoint toGeo(Point2D point) {
        double lambda = origin.getX() + point.getX() / scale.getX();
        double phi = origin.getY() + point.getY() / scale.getY();
        return new GeoPoint(lambda, phi);
    }

    /**
     * Null when the point falls outside the grid.
     */
    public @Nullable Point toCell(GeoPoint geo) {
        return grid.toCell(toPoint(geo));
    }

    public GeoPoint toGeoFromCell(Point cell) {
        return toGeo(grid.toPoint(cell));
    }
}
