/*
 * Shared strokes and static helpers that place circles, rings and aligned text labels on a
 * Graphics2D overlay; drawLabels turns each label's anchor and alignments into a drawString
 * position using the font metrics of the graphics.
 */
package no.torteno.tools.ui;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Strokes and small drawing helpers for 2D overlays.
 */
public final class GraphicsUtil {
    public static final Stroke THIN_STROKE = new BasicStroke(1f);
    public static final Stroke THICK_STROKE = new BasicStroke(2f);

    private GraphicsUtil() {
    }

    /**
     * Makes the ellipse the circle of the given radius around the centre.
     */
    public static void setCircle(Ellipse2D ellipse, Point2D centre, double radius) {
        // The frame is the bounding square: centre (10, 20) with radius 5 gives x 5, y 15, width
        // and height 10.
        ellipse.setFrame(centre.getX() - radius, centre.getY() - radius, 2 * radius, 2 * radius);
    }

    /**
     * Whether the shape's inside meets the rectangle.
     */
    public static boolean intersects(Shape shape, Rectangle2D rectangle) {
        return shape.intersects(rectangle);
    }

    /**
     * Appends a circle of the given diameter around the centre to the path.
     */
    public static void appendRing(Path2D path, Point2D centre, double width) {
        // Passing false starts a new subpath, so the ring is not joined by a line to the path's
        // last point.
        path.append(new Ellipse2D.Double(centre.getX() - width / 2, centre.getY() - width / 2, width, width), false);
    }

    public static void drawLabels(Graphics2D g, List<TextLabel> labels) {
        for (TextLabel label : labels) {
            // A null font keeps whatever font the graphics already has, which may be the one set
            // by the previous label.
            if (label.font() != null) {
                g.setFont(label.font());
            }
            // Read after the font is set, so the width and ascent match the font the text is drawn
            // in.
            FontMetrics metrics = g.getFontMetrics();
            g.setColor(label.color());
            g.drawString(label.text(), label.x() + label.horizontal().offset(metrics.stringWidth(label.text())),
                    label.y() + label.vertical().offset(metrics.getAscent(), metrics.getDescent()));
        }
    }
}
