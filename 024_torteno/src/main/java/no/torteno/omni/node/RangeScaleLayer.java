/*
 * Draws dashed white range rings with numeric labels over the part of the map that is currently
 * visible. It first finds the visible rectangle in eye coordinates around the map origin, clipping
 * it to the sweep's quadrants in sector mode. It then picks a rounded ring spacing and uses
 * computeRange, capped at the view's maxRadius, to choose which radii to draw. Each label is
 * placed where its ring meets the x-axis, the left edge or the far horizontal edge, then clamped
 * to stay inside the viewport.
 */
package no.torteno.omni.node;

import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.omni.data.sonar.AngleRange;
import no.torteno.omni.data.sonar.Sample;
import no.torteno.omni.data.sonar.ViewMode;
import no.torteno.tools.Utils;
import no.torteno.tools.jogl.CircleSegmentDisplayList;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.JoglText;
import no.torteno.tools.jogl.JoglText.HorizontalAlignment;
import no.torteno.tools.jogl.JoglText.VerticalAlignment;
import no.torteno.tools.math.MathUtils;
import no.torteno.tools.math.NiceNumber;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.range.FloatRange;

public final class RangeScaleLayer extends MapLayer {

    private final CircleSegmentDisplayList circleList = new CircleSegmentDisplayList();

    public RangeScaleLayer(AbstractMapView view, Name name) {
        super(view, name);
        setVisible(view.isDefaultMode());
    }

    @Override
    public void init(GL2 gl, List<JoglDisposable> disposables) {
        circleList.init(gl, disposables);
    }

    @Override
    protected void draw(GL2 gl) {
        Sample sweep = getSweep();
        if (sweep == null) {
            return;
        }

        // World units per GL pixel, used both for the visible extents below and for sizing label
        // text.
        final float worldUnitsPerJava2dPixel = getMapView().getWorldUnitsPerGlPixel();

        // Eye coordinates
        Point2D screenOrigin = getMapView().worldToGlPos(new Point2D.Double(0, 0));
        // Extents of the viewport relative to the map origin. Example: origin at GL pixel (200,
        // 100), width 800 and 2 units per pixel give xMin -400 and xMax 1200.
        double xMin = -worldUnitsPerJava2dPixel * screenOrigin.getX();
        double xMax = worldUnitsPerJava2dPixel * (getMapView().orthoModule.getGlWidth() - screenOrigin.getX());
        double yMin = -worldUnitsPerJava2dPixel * screenOrigin.getY();
        double yMax = worldUnitsPerJava2dPixel * (getMapView().orthoModule.getGlHeight() - screenOrigin.getY());
        // Reject or clip coordinates
        AngleRange angleRange = sweep.getAngleRange();
        // Sector mode supports only two angle layouts; any other layout throws.
        if (getMapView().getViewMode() == ViewMode.SECTOR) {
            // When the sweep starts at 0 and ends at -90 or above, drawing is confined to x >= 0
            // and y <= 0, and nothing is drawn if the whole view lies above the origin.
            if (angleRange.getStart() == 0 && angleRange.getEnd() >= -90) {
                // Clip to 4th quadrant (right-down).
                if (yMin > 0) {
                    return;
                } else {
                    xMin = Math.max(0, xMin);
                    yMax = Math.min(0, yMax);
                }
            } else if (angleRange.getStart() == 0 && angleRange.getEnd() == -180) {
                // Clip to 3rd/4th quadrant (left-bottom)
                if (yMin > 0) {
                    return;
                } else {
                    yMax = Math.min(0, yMax);
                }
            } else {
                throw new UnsupportedOperationException();
            }
        }

        // The spacing is at most 100 Java2D pixels expressed in world units, and never more than
        // maxRadius, before NiceNumber rounds it.
        float worldRadius = getMapView().getWorldUnitsPerJava2dPixel();
        float maxRadius = getMapView().getMaxRadius();
        double clusterSize = NiceNumber.niceNumber(Math.min(maxRadius, 100 * worldRadius), true);
        String cmFormat = Utils.getPrecisionString(clusterSize);
        FloatRange radiusRange = computeRange(xMin, xMax, yMin, yMax);
        // Both ends are capped at maxRadius so no ring is drawn beyond the largest sweep seen.
        radiusRange = FloatRange.of(
                Math.min(maxRadius, radiusRange.min()),
                Math.min(maxRadius, radiusRange.max())
        );
        radiusRange = radiusRange.shrinkToMultipleOf(clusterSize);
        // A ring of radius 0 is skipped by starting one spacing out. For example, 0..200 with
        // spacing 50 becomes 50..200, giving round(150 / 50) + 1 = 4 rings at 50, 100, 150 and
        // 200. Math.max keeps at least one ring when the max was 0.
        if (radiusRange.min() == 0) {
            radiusRange = FloatRange.of(clusterSize, Math.max(clusterSize, radiusRange.max()));
        }
        double deltaWorldCm = radiusRange.getSize();
        int subdivisionsNeeded = (int) Math.round(deltaWorldCm / clusterSize) + 1;

        // Create text
        JoglText text = new JoglText(worldUnitsPerJava2dPixel, Fonts.labelFont, getUiScaleFactor());
        double textHeightWorld = text.getBoxHeight();

        gl.glColor3f(1, 1, 1);
        gl.glLineWidth(2 * getUiScaleFactor());

        gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);

        gl.glEnable(GL2.GL_LINE_STIPPLE);
        short pat = (short) 0x0F0F; // Dashed pattern (16 bits).
        gl.glLineStipple(Math.round(2 * getUiScaleFactor()), pat);

        gl.glPushMatrix();
        gl.glRotated(-getMapView().getWorldRange(), 0, 0, 1);

        // Compute place of text
        boolean textUpAxisY = -yMin < yMax;
        double baseTextY;
        // If the x-axis is visible, labels start on it; otherwise they start on the horizontal
        // edge nearest the origin.
        if (yMin <= 0 && yMax >= 0) {
            // Place text at X-axis
            baseTextY = 0;
        } else {
            if (textUpAxisY) {
                baseTextY = yMin;
            } else {
                baseTextY = yMax;
            }
        }
        // The near distance is to the base point on the left edge, and the far distance is to the
        // left edge's far corner. These split the rings into three label-placement cases.
        double nearDistance = MathUtils.hypot(xMin, baseTextY);
        double farDistance = MathUtils.hypot(xMin, textUpAxisY ? yMax : yMin);

        // One hundred segments: a full circle in default mode, or only the sweep's angle range
        // otherwise.
        if (getMapView().getViewMode() == ViewMode.DEFAULT) {
            circleList.update(100, 0, 360);
        } else {
            circleList.update(100, angleRange.getStart(), angleRange.getEnd());
        }

        for (int subdivision = 0; subdivision < subdivisionsNeeded; subdivision++) {
            double rangeRadius = radiusRange.min() + subdivision * clusterSize;

            gl.glPushMatrix();
            gl.glScaled(rangeRadius, rangeRadius, 1);

            circleList.draw(gl);
            gl.glPopMatrix();

            // Compute text pos from margins and diagonal
            double textX;
            double textY;
            // Worked example with xMin -400, baseTextY 0 and yMax 300 facing up, so near is 400
            // and far is 500. Radius 200 puts the label at (-200, 0); radius 450 puts it at (-400,
            // about 206); radius 600 puts it at (about 520, 300).
            if (rangeRadius > farDistance) {
                textY = textUpAxisY ? yMax : yMin;
                textX = Math.sqrt(rangeRadius * rangeRadius - textY * textY);
            } else if (rangeRadius > nearDistance) {
                textX = xMin;
                textY = (textUpAxisY ? 1 : -1) * Math.sqrt(rangeRadius * rangeRadius - textX * textX);

            } else {
                textY = baseTextY;
                textX = -Math.sqrt(rangeRadius * rangeRadius - textY * textY);
            }

            // Modify position to avoid drawing outside viewport
            String text2 = Utils.format(cmFormat, rangeRadius);
            double textWidthWorld = text.getBoxWidth(text2);
            // The labels' half box is kept inside the viewport. Math.max keeps the upper bound no
            // lower than the lower bound, because Math.clamp throws when min exceeds max, as it
            // would in a view narrower than the label.
            textX = Math.clamp(textX, xMin + textWidthWorld / 2, Math.max(xMin + textWidthWorld / 2, xMax - textWidthWorld / 2));
            textY = Math.clamp(textY, yMin + textHeightWorld / 2, Math.max(yMin + textHeightWorld / 2, yMax - textHeightWorld / 2));
            text.add(text2, textX, HorizontalAlignment.CENTER, textY, VerticalAlignment.CENTER, Color.WHITE);

        }
        // All labels are batched into one text object, drawn once and then disposed.
        text.draw(gl);
        text.dispose();

        gl.glPopMatrix();
        // Stippling is turned off again so later lines are drawn solid.
        gl.glDisable(GL2.GL_LINE_STIPPLE);
    }

    /**
     * Determines the range of distances from the (0,0) point to the given
     * rectangle.
     *
     * @param axisBottomX left edge
     * @param axisTopX right edge
     * @param axisBottomY bottom edge
     * @param axisTopY top edge
     * @return a FloatRange from the distance to the nearest point of the
     * rectangle (zero if it contains (0,0)) to the distance of its farthest
     * corner
     */
    private static FloatRange computeRange(double axisBottomX, double axisTopX, double axisBottomY, double axisTopY) {
        // Distance to the farthest corner
        double maxDistance = MathUtils.hypot(
                Math.max(Math.abs(axisBottomX), Math.abs(axisTopX)),
                Math.max(Math.abs(axisBottomY), Math.abs(axisTopY))
        );

        // Distance to the nearest edge, or zero if the origin lies inside
        double minDistance;
        // The cases are tested in order, and ptSegDist measures to the nearest point of the chosen
        // edge, including its endpoints, which covers diagonal corners too. Example: x 3..5, y
        // 4..6 uses the left edge (3, 4)-(3, 6), giving a min of 5 and a max of hypot(5, 6) ≈
        // 7.81.
        if (axisBottomX > 0) {
            // Rectangle right of the origin
            minDistance = Line2D.ptSegDist(axisBottomX, axisBottomY, axisBottomX, axisTopY, 0, 0);
        } else if (axisTopX < 0) {
            // Rectangle left of the origin
            minDistance = Line2D.ptSegDist(axisTopX, axisBottomY, axisTopX, axisTopY, 0, 0);
        } else if (axisBottomY > 0) {
            // Rectangle above the origin
            minDistance = Line2D.ptSegDist(axisBottomX, axisBottomY, axisTopX, axisBottomY, 0, 0);
        } else if (axisTopY < 0) {
            // Rectangle below the origin
            minDistance = Line2D.ptSegDist(axisBottomX, axisTopY, axisTopX, axisTopY, 0, 0);
        } else {
            // The origin lies inside the rectangle or on its border.
            minDistance = 0;
        }

        return FloatRange.of(minDistance, maxDistance);
    }

}
