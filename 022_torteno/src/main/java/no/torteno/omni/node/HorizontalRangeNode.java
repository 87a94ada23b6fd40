/*
 * Draws dashed range rings around the ping origin and puts a distance label on a translucent box
 * beside each one. The ring spacing is a rounded step chosen from the zoom. draw first finds the
 * visible rectangle relative to the projected origin. For vertical beams it trims that rectangle
 * to the beam's quadrant or half. visibleRange then turns the rectangle into a span of radii, and
 * one unit arc per ring is drawn scaled to its distance. collectResources must register the arc
 * shape before draw runs.
 */
package no.torteno.omni.node;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.profos.model.AngleRange;
import no.torteno.profos.model.BeamType;
import no.torteno.tools.MathUtils;
import no.torteno.tools.graphics.ArcShape;
import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.graphics.GlUtil;
import no.torteno.tools.math.NiceScale;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.range.FloatInterval;

public final class HorizontalRangeNode extends OverlayLayer {

    private final GLUT glut = new GLUT();
    private final ArcShape beams = new ArcShape();

    public HorizontalRangeNode(PingCanvas host, ParameterName info) {
        super(host, info);
        // Ring spacing follows the zoom, so every pan or zoom redraws the rings.
        host.getChanges().addListener(this::invalidate);
    }

    @Override
    public void collectResources(GL2 gl, List<GlResource> resources) {
        beams.register(gl, resources);
    }

    @Override
    protected void draw(GL2 gl) {
        var node = this.getPing();
        if(node == null) {
            return;
        }

        PingCanvas host = this.getView();

        // Visible rectangle relative to the projected origin, in pixels, with Y flipped so up is
        // positive: the top edge sits at maxY = origin Y and the bottom edge at minY = origin Y
        // minus the height.
        var origin = host.pingToScreen(new Point2D.Double(0, 0));
        double minX = -origin.getX();
        double maxX = host.getComponent().getWidth() - origin.getX();
        double minY = origin.getY() - host.getComponent().getHeight();
        double maxY = origin.getY();

        AngleRange beam = node.getAngleRange();
        // Vertical beams cover only part of the circle. Start 0 with end down to -90 keeps the
        // quadrant right of and below the origin. Start 0 with end -180 keeps the lower half. If
        // the whole view lies above the origin, no ring can show.
        if(host.getKind() == BeamType.VERTICAL) {
            if(beam.getStart() == 0 && beam.getEnd() >= -90) {
                if(minY > 0) {
                    return;
                }
                minX = Math.max(0, minX);
                maxY = Math.min(0, maxY);
            } else if(beam.getStart() == 0 && beam.getEnd() == -180) {
                if(minY > 0) {
                    return;
                }
                maxY = Math.min(0, maxY);
            } else {
                throw new UnsupportedOperationException();
            }
        }

        float zoom = host.getZoom();
        float maxRadius = host.getMaxRadius();

        final float minLabelDistance = 100;
        // The step aims at about 100 pixels between rings, converted to distance by zoom and
        // capped at maxRadius, then rounded by NiceScale.
        double step = NiceScale.niceNumber(
                Math.min(maxRadius, minLabelDistance * zoom),
                true);

        String formatter = MathUtils.tickPattern(step);

        // Zoom turns pixel radii into distances, and both ends are capped at maxRadius before
        // being aligned to the step.
        var range = visibleRange(minX, maxX, minY, maxY).scale(zoom);
        range = FloatInterval.ofDouble(Math.min(maxRadius, range.lo), Math.min(maxRadius, range.hi)).ceilToStep(step);

        if(range == FloatInterval.EMPTY) {
            return;
        }
        // A ring at distance zero would be a point, so the first ring moves one step out.
        if(range.lo == 0) {
            range = FloatInterval.ofDouble(step, Math.max(step, range.hi));
        }

        // For example, lo 50, hi 250 and step 50 give 5 rings: 50, 100, 150, 200 and 250.
        int gridlineCount = (int) Math.round(range.width() / step) + 1;
        final double margin = 2;
        // Box height is the 18-point font plus the margin on both sides, 22 in all.
        final double labelSize = 18 + margin * 2;

        gl.glColor3f(1, 1, 1);
        gl.glLineWidth(2);

        gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL2.GL_LINE_STIPPLE);
        gl.glLineStipple(2, (short) 0b0000111100001111);

        gl.glPushMatrix();
        {
            // The net scale on each arc below is zoom times size, which equals distance, so the
            // unit arc becomes a ring of that radius.
            gl.glRotated(-host.getHeading(), 0, 0, 1);
            gl.glScaled(zoom, zoom, 1);

            // Labels follow the vertical edge that lies farther from the origin
            boolean useTop = -minY < maxY;
            // edgeY is 0 when the origin lies within the vertical span, otherwise the horizontal
            // edge nearest the origin. minTextY and maxTextY are the distances to the near and far
            // ends of the left edge.
            double edgeY = (minY <= 0 && maxY >= 0) ? 0 : useTop ? minY : maxY;

            double minTextY = MathUtils.length(minX, edgeY);
            double maxTextY = MathUtils.length(minX, useTop ? maxY : minY);

            if(host.getKind() == BeamType.OMNI) {
                beams.setArc(100, 0, 360);
            } else {
                beams.setArc(100, beam.getStart(), beam.getEnd());
            }

            for(int i = 0; i < gridlineCount; i++) {
                double distance = range.lo + i * step;
                double size = distance / zoom;

                gl.glPushMatrix();
                {
                    gl.glScaled(
                            size,
                            size,
                            1);

                    beams.draw(gl);
                }
                gl.glPopMatrix();

                double posX;
                double posY;

                // Where the label goes depends on ring size. Past the far left corner it sits
                // where the ring meets the far horizontal edge, at positive X. Between the corners
                // it sits on the left edge. Inside the near corner it sits on edgeY, at negative
                // X.
                if(size > maxTextY) {
                    posY = useTop ? maxY : minY;
                    posX = Math.sqrt(size * size - posY * posY);
                } else if(size > minTextY) {
                    posX = minX;
                    posY = (useTop ? 1 : -1) * Math.sqrt(size * size - posX * posX);
                } else {
                    posY = edgeY;
                    posX = - Math.sqrt(size * size - posY * posY);
                }

                String formatted = MathUtils.format(formatter, distance);
                double textWidth = glut.glutBitmapLength(GLUT.BITMAP_HELVETICA_18, formatted);

                double labelWidth = textWidth + margin * 2;

                // Centres the box on that point and clamps it into the rectangle. The Math.max
                // bound keeps the upper limit at or above the lower one when the label is larger
                // than the view, since Math.clamp throws otherwise.
                posX = Math.clamp(posX - labelWidth / 2, minX, Math.max(minX, maxX - labelWidth));
                posY = Math.clamp(posY - labelSize / 2, minY, Math.max(minY, maxY - labelSize));

                // Blending is enabled only for the half-transparent box; the text after it is
                // drawn opaque.
                gl.glEnable(GL2.GL_BLEND);

                gl.glColor4f(0, 0, 0, 0.5f);
                gl.glBegin(GL2.GL_QUADS);
                {
                    GlUtil.fillRect(
                            gl,
                            posX,
                            posY,
                            labelWidth,
                            labelSize);
                }
                gl.glEnd();

                gl.glDisable(GL2.GL_BLEND);

                gl.glColor3f(1, 1, 1);

                gl.glRasterPos2d(
                        posX + margin,
                        posY + margin * 2);
                glut.glutBitmapString(GLUT.BITMAP_HELVETICA_18, formatted);
            }
        }
        gl.glPopMatrix();
        gl.glDisable(GL2.GL_LINE_STIPPLE);
    }

    /**
     * Returns the span of pixel radii the rectangle covers around the origin. The largest radius
     * reaches the corner with the largest absolute X and Y. The smallest is the distance to the
     * nearest edge segment when the origin is outside, or 0 when it is inside. For example, X 30
     * to 80 and Y -10 to 10 give 30 to about 80.6.
     */
    private static FloatInterval visibleRange(
            double minX,
            double maxX,
            double minY,
            double maxY) {
        double maxRadius = MathUtils.length(
                Math.max(Math.abs(minX), Math.abs(maxX)),
                Math.max(Math.abs(minY), Math.abs(maxY)));

        double minRadius;
        if(minX > 0) {
            minRadius = Line2D.ptSegDist(minX, minY, minX, maxY, 0, 0);
        } else if(maxX < 0) {
            minRadius = Line2D.ptSegDist(maxX, minY, maxX, maxY, 0, 0);
        } else if(minY > 0) {
            minRadius = Line2D.ptSegDist(minX, minY, maxX, minY, 0, 0);
        } else if(maxY < 0) {
            minRadius = Line2D.ptSegDist(minX, maxY, maxX, maxY, 0, 0);
        } else {
            minRadius = 0;
        }

        return FloatInterval.ofDouble(minRadius, maxRadius);
    }
}
