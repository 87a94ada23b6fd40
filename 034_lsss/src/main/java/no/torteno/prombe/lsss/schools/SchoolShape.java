/*
 * Record pairing a school with its on-screen shape, with static helpers to build such shapes and
 * draw lists of them. createSchoolShape maps a ping range and a depth interval through an
 * EchogramView into pixels. It returns null for an empty depth interval or a range lying wholly
 * left or right of the panel, a vertical line when the range spans at most two pixels, and
 * otherwise a four-cornered outline. drawSchools strokes every shape with one dashed stroke.
 */
package no.torteno.prombe.lsss.schools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.util.List;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.config.PrombeColors;
import no.torteno.tools.range.FloatInterval;

import org.jetbrains.annotations.Nullable;

/**
 * PROMBE school together with its shape on the echogram.
 */
public record SchoolShape(School school, Shape shape) {

    @Nullable
    public static Shape createSchoolShape(
        EchogramView xAxis,
        PingRange timeRange,
        EchogramView yAxis,
        FloatInterval depthRange
    ) {
        if (depthRange.isEmpty()) {
            return null;
        }

        final float xLeft = xAxis.toX(timeRange.lower);
        // The left edge is past the right border, so the whole range lies right of the panel.
        if (xLeft > xAxis.getWidth()) {
            return null;
        }

        final float xRight = xAxis.toX(timeRange.upper);
        // The right edge is before zero, so the whole range lies left of the panel.
        if (xRight < 0) {
            return null;
        }

        // toY takes a ping as well as a range, so the top and bottom can differ between the left
        // and right edges, and the outline need not be a rectangle.
        final float yLeftSurface = yAxis.toY(yAxis.getDataFileSet().toRange(depthRange.lo), timeRange.lower);
        final float yLeftSeafloor = yAxis.toY(yAxis.getDataFileSet().toRange(depthRange.hi), timeRange.lower);
        final float yRightSeafloor = yAxis.toY(yAxis.getDataFileSet().toRange(depthRange.hi), timeRange.upper);
        final float yRightSurface = yAxis.toY(yAxis.getDataFileSet().toRange(depthRange.lo), timeRange.upper);

        // Shapes at most two pixels wide are drawn as a vertical line
        if (xRight - xLeft <= 2) {
            // For example, xLeft 100.0 and xRight 101.5 give a line at x 100.75 running from the
            // smallest to the largest of the four y values.
            final float xCenter = (xLeft + xRight) / 2;
            final float minY = Math.min(
                Math.min(yLeftSurface, yLeftSeafloor),
                Math.min(yRightSeafloor, yRightSurface)
            );
            final float maxY = Math.max(
                Math.max(yLeftSurface, yLeftSeafloor),
                Math.max(yRightSeafloor, yRightSurface)
            );
            return new Line2D.Float(xCenter, minY, xCenter, maxY);
        } else {
            // Draw a quadrilateral marking the range
            Path2D.Float path = new Path2D.Float(Path2D.WIND_NON_ZERO, 5);
            // The path is capacity 5 for one moveTo, three lineTo and the closePath, and it runs
            // surface to seafloor down the left edge, then back up the right edge.
            path.moveTo(xLeft, yLeftSurface);
            path.lineTo(xLeft, yLeftSeafloor);
            path.lineTo(xRight, yRightSeafloor);
            path.lineTo(xRight, yRightSurface);
            path.closePath();
            return path;
        }
    }

    public static void drawSchools(
        final Graphics2D graphics,
        final List<SchoolShape> unselected,
        final List<SchoolShape> selected
    ) {
        // One 2-pixel stroke, dashed 3 on and 5 off, is set once for both lists.
        graphics.setStroke(
            new BasicStroke(
                2,
                BasicStroke.CAP_SQUARE,
                BasicStroke.JOIN_ROUND,
                10,
                new float[]{3, 5},
                0
            )
        );

        graphics.setColor(PrombeColors.LIGHT_CYAN);
        unselected.forEach(school -> graphics.draw(school.shape));
        // Selected shapes are drawn after unselected ones, so red lies on top where shapes
        // overlap.
        graphics.setColor(Color.RED);
        selected.forEach(school -> graphics.draw(school.shape));
    }

    public School getSchool() {
        return school;
    }

}
