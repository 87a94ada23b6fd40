/*
 * Draws a dot and an outline circle at the position of every school that has component data for
 * the view's current ping. The layer repaints whenever the data set's listeners fire. On each draw
 * it projects each school's geographic position and depth into map coordinates and sorts the
 * points by whether this ping is selected for that school. It draws unselected dots, then selected
 * dots, then an outline circle around every point. The circle comes from a display list that init
 * must set up before draw uses it.
 */
package no.torteno.school.overlay;

import com.jogamp.opengl.GL2;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.profos.data.ping.PingId;
import no.torteno.profos.data.ping.Sample;
import no.torteno.profos.gui.OverlayColors;
import no.torteno.vertical.nodes.AbstractVerticalNode;
import no.torteno.profos.model.PingEntity;
import no.torteno.profos.model.SurveyDataSet;
import no.torteno.profos.model.components.ComponentHolder;
import no.torteno.profos.model.components.types.PositionComponent;
import no.torteno.tools.jogl.CircleDisplayList;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.JoglUtils;
import no.torteno.tools.parameter.Name;
import no.privenix.lsss.api.util.GeoPoint;

/**
 * Draw points at all school positions in the current sample.
 */
final class SchoolPointLayer extends AbstractVerticalNode {

    /**
     * Shared display list, initialized once in init and reused for every circle.
     */
    private final CircleDisplayList circle = new CircleDisplayList(18);
    private final SurveyDataSet model;

    SchoolPointLayer(SchoolOverlay overlay, final Name name) {
        super(overlay.getView(), name);
        this.model = overlay.getModel();
        this.model.getListeners().addListener(this::repaint);
    }

    @Override
    public final void init(GL2 gl, List<JoglDisposable> list) {
        // Must run on the GL context before draw, since drawCircles calls the display list.
        this.circle.init(gl, list);
    }

    @Override
    protected final void draw(GL2 gl) {
        final Sample sample = this.getView().getSample();
        // Nothing is drawn without a current sample.
        if (sample == null) {
            // No current sample.
            return;
        }

        final PingId pingId = sample.getPingId();
        // Every projected point gets a circle, while the other two lists split the dots by
        // selection state.
        final List<Point2D> points = new ArrayList<>();
        final List<Point2D> selectedPoints = new ArrayList<>();
        final List<Point2D> unselectedPoints = new ArrayList<>();

        for (PingEntity ping : this.model.getSchools()) {
            final ComponentHolder holder = ping.getHolder(pingId);

            // Schools without a component holder for this ping are skipped.
            if (holder == null) {
                // School not part of sample.
                continue;
            }

            final PositionComponent position = holder.getComponent(PositionComponent.class);
            final GeoPoint geoPoint = position.getPosition();
            // The projection uses both the geographic position and the depth from the position
            // component.
            final Point2D p = this.getView().geoToMap(geoPoint, position.getDepth());

            // A point counts as selected only if this exact ping id is among the selected pings of
            // that school.
            if (this.model.getSelection().getSelectedPings(ping).contains(pingId)) {
                selectedPoints.add(p);
            }
            else {
                unselectedPoints.add(p);
            }
            points.add(p);
        }

        // Draw ping points
        gl.glPointSize(5 * this.getUiScaleFactor());
        OverlayColors.applyUnselected(gl);
        JoglUtils.drawPoints(gl, unselectedPoints);
        // Selected dots are drawn after unselected ones.
        OverlayColors.applySelected(gl);
        JoglUtils.drawPoints(gl, selectedPoints);

        // Draw ping circles
        OverlayColors.applyOutline(gl);
        gl.glLineWidth(2 * this.getUiScaleFactor());
        this.drawCircles(gl, points);
    }

    private void drawCircles(GL2 gl, List<Point2D> points) {
        // Five pixel sizes in map units keep the circle a constant on-screen size; a pixel size of
        // 0.2 gives scale 1.0.
        final double scale = 5 * this.getView().getPixelSize();
        for (Point2D point : points) {
            double x = point.getX();
            double y = point.getY();
            // Push and pop isolate each point's translation and scale so they do not accumulate.
            gl.glPushMatrix();
            gl.glTranslated(x, y, 0);
            gl.glScaled(scale, scale, 1);
            this.circle.draw(gl);
            gl.glPopMatrix();
        }
    }

}
