package no.torteno.grid.transform;

import java.awt.geom.Point2D;

import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.Cell;
import no.torteno.profos.model.Ping;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.geo.GeoPoint;

import org.jetbrains.annotations.Nullable;

/** Handles 3 coordinate systems. Re-casting of coordinates is done by a {@link PolarGrid} object, which uses
 * coordinates in a 2d plane centered around a Ping's position. To convert these to geographic coordinates
 * they also need to take into account the shift introduced by {@link ProfosTransducerSettings}, and then scaled
 * and moved into the same range as pixel coordinates.
 *
 */
public class GridMapper {
    private final PolarGrid converter;
    private final GeoPoint origin; // geographic location of origin in polargrid coordinates
    private final GeoPoint scale; // [px/grad]

    public GridMapper(ProfosTransducerSettings settings, Ping ping) {
        this(settings, ping, null);
    }
    /**
     * With a parent, its scale is reused so all mappers in a chain share one pixel scale. Without
     * one, the scale is taken at this ping's own location.
     */
    public GridMapper(ProfosTransducerSettings settings, Ping ping, @Nullable GridMapper parent) {
        this.converter = new PolarGrid(ping);
        if (parent==null)
            this.scale = GeoMath.scaleAt(ping.getPosition().getPosition());
        else
            this.scale = parent.getScale();

        // Take into account transducer settings.
        Point2D off = new Point2D.Double(settings.alongOffset.getValue(),settings.athwartOffset.getValue());
        double bearing = Math.toRadians(ping.getPosition().getHeading());
        double sin = Math.sin(bearing);
        double cos = Math.cos(bearing);

        // Backrotation of this point to latlon
        double fwdX = sin*off.getX() + cos*off.getY(); // along
        // Rotates the transducer offset by the ping heading. For example, a heading of 90 degrees
        // gives sin 1 and cos 0, so fwdX equals the along offset.
        double fwdY = cos*off.getX() - sin*off.getY(); // athwart

        // Dividing by the scale turns the rotated offset into latitude and longitude shifts from
        // the ping location.
        GeoPoint position = ping.getPosition().getPosition();
        // Common origin for all cells.
        this.origin = new GeoPoint(position.getLongitude() + fwdX/this.scale.getLongitude(), position.getLatitude() + fwdY/this.scale.getLatitude());
    }

    public GeoPoint getOrigin() {
        return origin;
    }
    public GeoPoint getScale() {
        return scale;
    }

    /** Translate from absolute grid positions to pixels on the screen. */
    public Point2D toPixel(GeoPoint p) {
        // Subtracts the origin, then multiplies by the scale. toGrid undoes both steps in reverse
        // order.
        return new Point2D.Double(
                (p.getX() - origin.getX()) * scale.getX(),
                (p.getY() - origin.getY()) * scale.getY());
    }

    public GeoPoint toGrid(Point2D px) {
        return new GeoPoint(
                origin.getX() + px.getX() / scale.getX(),
                origin.getY() + px.getY() / scale.getY());
    }

    /**
     * Null when the point falls outside the rings or sectors of this ping's grid.
     */
    @Nullable
    public Cell cellAt(GeoPoint location) {
        return converter.toCell(toPixel(location));
    }

    /**
     * The centre is computed in pixel space by the polar grid and then mapped back to grid
     * coordinates.
     */
    public GeoPoint cellCentre(Cell c) {
        return toGrid(converter.cellCentre(c));
    }
}
