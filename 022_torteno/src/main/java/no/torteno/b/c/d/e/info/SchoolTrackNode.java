/*
 * Draws each school's per-ping centre positions as points, red for pings outside the selection and
 * green for selected ones, plus a pale red polygon marker at every centre that belongs to the
 * current ping. drawAt sorts the points into these groups in one pass over all schools, and
 * drawMarkers sizes the markers from the zoom and the hit tester's scale.
 */
package no.torteno.b.c.d.e.info;

import com.jogamp.opengl.GL2;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import no.torteno.profos.model.Ping;
import no.torteno.profos.model.DataEntry;
import no.torteno.omni.model.data.geometry.HitTester;
import no.torteno.playback.ColorPalette;
import no.torteno.omni.node.shape.ProjectedNode;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.aspect.center.CenterPerPingAspect;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.region.GlHelper;
import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.graphics.RegularPolygon;
import no.torteno.tools.param.ParameterName;

final class SchoolTrackNode extends ProjectedNode {

    /**
     * Shared marker shape whose GL resources are registered through collectResources.
     */
    private final RegularPolygon pointRenderer = new RegularPolygon(18);
    private final SchoolRegistry dataSet;

    SchoolTrackNode(OmniTool plugin, ParameterName var) {
        super(plugin.getScene(), var);
        this.dataSet = plugin.getData();
        dataSet.getRemovedSchools().addListener((Listener) this::invalidate);
    }

    @Override
    public void collectResources(GL2 gl, List<GlResource> resources) {
        pointRenderer.register(gl, resources);
    }

    @Override
    protected void drawAt(GL2 gl, GeoPoint position) {
        Ping current = getPing();
        // Without a current ping there is no entry to mark, so nothing is drawn, not even the
        // plain track points.
        if (current == null) {
            return;
        }
        DataEntry currentKey = current.getEntry();
        List<GeoPoint> currentPoints = new ArrayList<>();
        List<GeoPoint> selectedPoints = new ArrayList<>();
        List<GeoPoint> unselectedPoints = new ArrayList<>();
        for (School school : dataSet.getSchools()) {
            // Entries of this school's pings that are in the selection; a centre is drawn green
            // only if its entry is among them.
            Set<DataEntry> selectedKeys = dataSet.getSelection().getTeachers(school);
            school.getAspects().getPerPing().forEach((key, aspects) -> {
                Point2D center = aspects.findAspect(CenterPerPingAspect.class)
                    .getCenter();
                GeoPoint point = new GeoPoint(center.getX(), center.getY());
                if (selectedKeys.contains(key)) {
                    selectedPoints.add(point);
                } else {
                    unselectedPoints.add(point);
                }
                // A centre can land in a colour list and in currentPoints, so the current ping's
                // point is drawn as a dot and again as a marker.
                if (key.equals(currentKey)) {
                    currentPoints.add(point);
                }
            });
        }
        gl.glPointSize(5f);
        ColorPalette.setRed(gl);
        GlHelper.verticesStream(gl, unselectedPoints.stream().map(GeoPoint::toPoint2D), position.toPoint2D());
        ColorPalette.setGreen(gl);
        GlHelper.verticesStream(gl, selectedPoints.stream().map(GeoPoint::toPoint2D), position.toPoint2D());
        ColorPalette.setPaleRed(gl);
        gl.glLineWidth(2);
        drawMarkers(gl, currentPoints, position);
    }

    private void drawMarkers(GL2 gl, List<GeoPoint> points, GeoPoint origin) {
        final double markerSize = 5.0;
        double scale = getScene().getZoom();
        HitTester projector = getScene().getHitTester();
        if (projector == null) {
            return;
        }
        GeoPoint scaling = projector.getScale();
        // Dividing by the projector scale per axis turns the zoomed marker size into model units;
        // for example size 5, zoom 2 and an x scale of 0.5 give sx = 20.
        double sx = markerSize * scale / scaling.getX();
        double sy = markerSize * scale / scaling.getY();
        for (GeoPoint point : points) {
            // Coordinates are taken relative to the same origin passed to verticesStream, so
            // markers line up with the points.
            double x = point.getX() - origin.getX();
            double y = point.getY() - origin.getY();
            gl.glPushMatrix();
            gl.glTranslated(x, y, 0);
            gl.glScaled(sx, sy, 1.0);
            pointRenderer.draw(gl);
            gl.glPopMatrix();
        }
    }

}
