/*
 * Draws the picked data item around two projected map points: a light grey dot at the first, a
 * highlighted dot at the second and a line joining them. Around the second point it adds a circle
 * whose radius is the sample's range, a bold line for the beam sample's range and bearing, a
 * mirror line when that beam sector starts at -180 degrees, and a marker at the sample flag's
 * position. Every shape is a field filled once in the constructor; parts without data are
 * collapsed to a point at -100,-100 by PickTool's hide helpers rather than skipped in paint.
 */
package no.torteno.b.c.d.layer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import no.torteno.lsss.gui.map.tool.MapLayer;
import no.torteno.profos.gui.Style;
import no.torteno.profos.model.data.Flag;
import no.torteno.profos.model.data.PingSample;
import no.torteno.profos.model.data.ProfosDataSet;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.geo.GeoPosition;
import no.torteno.tools.ui.Drawing;

import org.jetbrains.annotations.Nullable;

class PickLayer extends MapLayer {
    private final Ellipse2D highlightStart = new Ellipse2D.Float();
    private final Ellipse2D highlightEnd = new Ellipse2D.Float();
    private final Line2D connector = new Line2D.Float();
    private final Ellipse2D startArc = new Ellipse2D.Float();
    private final Ellipse2D endArc = new Ellipse2D.Float();
    private final Line2D directionLine = new Line2D.Float();
    private final Line2D oppositeLine = new Line2D.Float();
    
    final PickTool tool;

    PickLayer(
            PickTool tool, 
            ProfosDataSet pick, 
            GeoPosition from, 
            GeoPosition to) {
        super(tool);
        this.tool = tool;

        Point2D fromPoint = tool.getMapView().getProjection().project(from);
        Point2D toPoint = tool.getMapView().getProjection().project(to);

        // Factor from sample range to pixels: hotspot size times the map scale factor at the
        // second position, divided by meters per pixel; for example 1 × 1 / 2 gives 0.5, so a
        // range of 300 draws a 150 px radius.
        double scaling = tool.getHotspotSize() * GeoMath.scaleAt(to).getFactor() / tool.getMapView().getMetersPerPixel();

        setEndpoints(fromPoint, toPoint);

        PingSample ping = pick.getSample();
        setStartArc(ping, toPoint, scaling);
        setDirection(pick.getBeamSample(), toPoint, scaling);
        // A null sample has no flag, so the end marker is hidden along with the range circle.
        setEndArc(ping == null ? null : ping.getFlag());
    }

    @Override
    public void paint(Graphics2D graphics) {
        graphics.setStroke(Drawing.THIN_STROKE);
        graphics.setColor(Color.LIGHT_GRAY);
        graphics.fill(highlightStart);
        graphics.draw(connector);

        graphics.setColor(Style.HIGHLIGHT);
        graphics.fill(highlightEnd);
        graphics.draw(startArc);
        graphics.draw(oppositeLine);

        graphics.setStroke(Drawing.BOLD_STROKE);
        graphics.draw(directionLine);

        graphics.setStroke(Style.HIGHLIGHT_STROKE);
        graphics.draw(endArc);
    }

    @Override
    public boolean intersects(Rectangle2D clip) {
        // The layer counts as inside a clip wherever any of its shapes crosses it.
        return connector.intersects(clip)
                || highlightStart.intersects(clip)
                || highlightEnd.intersects(clip)
                || startArc.intersects(clip)
                || endArc.intersects(clip)
                || directionLine.intersects(clip)
                || oppositeLine.intersects(clip);
    }

    private void setEndpoints(Point2D from, Point2D to) {
        Drawing.setCircle(highlightStart, from, MARKER_SIZE);
        Drawing.setCircle(highlightEnd, to, MARKER_SIZE);
        connector.setLine(from, to);
    }

    private void setStartArc(@Nullable PingSample ping, Point2D center, double scaling) {
        if (ping == null) {
            PickTool.hideEllipse(startArc);
            return;
        }
        
        Drawing.setCircle(startArc, center, ping.getRange() * scaling);
    }

    private void setDirection(@Nullable PingSample ping, Point2D center, double scaling) {
        if (ping == null) {
            PickTool.hideLine(directionLine);
            return;
        }
        
        double magnitude = ping.getRange() * scaling;
        // The bearing is negated, so in a y-down view a growing bearing turns the line
        // counterclockwise: bearing 0 points right, and bearing 90 with magnitude 100 gives dx 0
        // and dy -100, straight up.
        double radians = -Math.toRadians(ping.getBearing());
        double dx = Math.cos(radians) * magnitude;
        double dy = Math.sin(radians) * magnitude;
        directionLine.setLine(center, new Point2D.Double(center.getX() + dx, center.getY() + dy));
        // a sector starting at -180 degrees also gets the opposite line
        if (ping.getSector().getStart() == -180.0) {
            oppositeLine.setLine(center, new Point2D.Double(center.getX() - dx, center.getY() - dy));
        } else {
            PickTool.hideLine(oppositeLine);
        }
    }

    private void setEndArc(@Nullable Flag ping) {
        if (ping == null) {
            PickTool.hideEllipse(endArc);
            return;
        }
        
        Point2D middle = tool.getMapView().getProjection().project(ping.getPosition());
        Drawing.setCircle(endArc, middle, MARKER_SIZE);
    }

    /**
     * Radius of the endpoint markers, in pixels
     */
    private static final float MARKER_SIZE = 4;
}
