/*
 * Maps longitude/latitude positions linearly onto a screen of width by height pixels, with x
 * growing east and y growing south from the box's north edge. Every overload ends in
 * projectInto(Point2D, Point2D): toScreen and the GeoPoint forms reach it through
 * position.toPoint2D() or a fresh point, and toScreenRect goes through toScreen. getPixelsPerMetre
 * reads the same bounds and width.
 */
package no.torteno.tools.geo;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Maps positions in a longitude/latitude box onto a screen area of the given size: longitude to the right, latitude
 * up.
 */
public final class Projection {
    /**
     * Held as given, not copied; Rectangle2D is mutable, so changing it later moves every
     * projection.
     */
    private final Rectangle2D bounds;
    private final double width;
    private final double height;

    /**
     * @param bounds the longitudes (x) and latitudes (y) shown
     */
    public Projection(Rectangle2D bounds, double width, double height) {
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }

    public Point2D toScreen(GeoPoint position) {
        return toScreen(position.toPoint2D());
    }

    /**
     * @param position longitude (x) and latitude (y)
     */
    public Point2D toScreen(Point2D position) {
        Point2D.Double point = new Point2D.Double();
        projectInto(position, point);
        return point;
    }

    /**
     * Sets the point to the screen position of the geographic position.
     */
    public void projectInto(GeoPoint position, Point2D screen) {
        projectInto(position.toPoint2D(), screen);
    }

    /**
     * Sets the point to the screen position of the longitude (x) and latitude (y).
     */
    public void projectInto(Point2D position, Point2D screen) {
        // With bounds x 10 to 20, y 60 to 70 and a 1000 by 500 screen, (15, 68) maps to (500,
        // 100). A box of zero width or height divides by zero and gives infinite or NaN
        // coordinates.
        screen.setLocation((position.getX() - bounds.getMinX()) / bounds.getWidth() * width,
                (bounds.getMaxY() - position.getY()) / bounds.getHeight() * height);
    }

    /**
     * The screen rectangle of a longitude/latitude rectangle.
     */
    public Rectangle2D toScreenRect(Rectangle2D geographic) {
        // The top-left comes from the north-west corner and the bottom-right from the south-east
        // one, so width and height come out positive for a box of positive size.
        Point2D a = toScreen(new GeoPoint(geographic.getMinX(), geographic.getMaxY()));
        Point2D b = toScreen(new GeoPoint(geographic.getMaxX(), geographic.getMinY()));
        return new Rectangle2D.Double(a.getX(), a.getY(), b.getX() - a.getX(), b.getY() - a.getY());
    }

    /**
     * Screen pixels per metre east-west at the centre of the box.
     */
    public double getPixelsPerMetre() {
        GeoPoint centre = new GeoPoint(bounds.getCenterX(), bounds.getCenterY());
        // Pixels per degree of longitude, divided by the x part of GeoMath.scaleAt at the box's
        // centre.
        return width / bounds.getWidth() / GeoMath.scaleAt(centre).getX();
    }
}
