/*
 * Pairs a school with the precomputed outline shape of its marker. createShape turns a ping range
 * and a depth interval into a vertical line when the range is at most 2 pixels wide, or into a
 * four-sided outline otherwise. It returns null when there is nothing visible to draw. drawAll
 * sets one dashed stroke and then draws every marker. Selected schools are drawn in red; the
 * others use their school colour, with white replaced by black.
 */
package no.torteno.promus.lsss.browser.layer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.util.List;
import java.util.Set;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.promus.lsss.browser.color.SchoolColors;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.School;
import no.torteno.tools.range.FloatInterval;

import org.jetbrains.annotations.Nullable;

/**
 * Small container of information to draw a school marker.
 */
public final class LineMarker {
    private final School range;
    private final Shape shape;


    public LineMarker(School range, Shape shape) {
        this.range = range;
        this.shape = shape;
    }


    /**
     * @return the shape or {@code null} if the depth range is empty or the time range lies outside the x axis
     */
    @Nullable
    public static Shape createShape(EchogramView xAxis, PingRange time, EchogramView yAxis, FloatInterval depth) {
        if (depth.isEmpty())
            return null;

        // A start beyond the right edge means the whole range lies to the right of the view.
        float xStart = xAxis.toX(time.lower);

        if (xStart > xAxis.getWidth())
            return null;

        float xEnd = xAxis.toX(time.upper);

        // An end before x 0 means the whole range lies to the left of the view.
        if (xEnd < 0)
            return null;

        // toY takes a ping as well as a depth, so the corners at the start edge use time.lower and
        // the corners at the end edge use time.upper.
        float y1 = yAxis.toY(depth.lo, time.lower);
        float y2 = yAxis.toY(depth.hi, time.lower);
        float y3 = yAxis.toY(depth.hi, time.upper);
        float y4 = yAxis.toY(depth.lo, time.upper);

        // Narrow ranges collapse to a single line. For example, xStart 100 and xEnd 101.5 give a
        // width of 1.5, so a vertical line is drawn at x 100.75 from the smallest to the largest
        // of the four y values.
        if (xEnd - xStart <= 2) {
            xStart = (xEnd + xStart) / 2;

            float min = Math.min(Math.min(y1, y2), Math.min(y3, y4));
            float max = Math.max(Math.max(y1, y2), Math.max(y3, y4));

            return new Line2D.Float(xStart, min, xStart, max);
        } else {
            // The outline follows start/low, start/high, end/high and end/low, then closes back to
            // the first corner.
            Path2D.Float borders = new Path2D.Float(Path2D.WIND_NON_ZERO, 5);

            borders.moveTo(xStart, y1);
            borders.lineTo(xStart, y2);
            borders.lineTo(xEnd, y3);
            borders.lineTo(xEnd, y4);
            borders.closePath();

            return borders;
        }
    }


    /**
     * Colour depends on the session's selection as passed in; red overrides the school's own
     * colour.
     */
    private void draw(Graphics2D g, Set<School> selected) {
        if (selected.contains(range)) {
            g.setColor(Color.RED);
        } else {
            Color initialColor = SchoolColors.colorOf(range);

            // if white switch to black, if other colors keep intact
            if (initialColor.equals(Color.WHITE))
                initialColor = Color.BLACK;

            g.setColor(initialColor);
        }

        g.draw(shape);
    }


    public static void drawAll(Graphics2D g, GrowthSession session, float strokeSize, List<LineMarker> lines) {
        Set<School> selected = session.getSelectedSchools();

        // A dash pattern of 3 pixels on and 5 off, with square caps, round joins and a miter limit
        // of 10, using the layer's thickness.
        g.setStroke(new BasicStroke(
                strokeSize,
                BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND,
                10, new float[] {3, 5}, 0));

        for (LineMarker segment : lines) {
            segment.draw(g, selected);
        }
    }
}
