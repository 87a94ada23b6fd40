/*
 * Draws each school's all-pings bounding box as an outline, red for unselected and green for
 * selected schools, with a numbered label at one corner. drawAt emits the outlines and queues one
 * label per school while a hit tester is available; draw then renders the queued labels on
 * translucent dark backgrounds, rotated by the scene heading. The removed-schools listener
 * invalidates the node so deleted schools are redrawn away.
 */
package no.torteno.b.c.d.e.info;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import no.torteno.omni.model.data.geometry.HitTester;
import no.torteno.playback.ColorPalette;
import no.torteno.omni.node.shape.ProjectedNode;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.aspect.box.BoxAllPingsAspect;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.region.GlHelper;
import no.torteno.tools.param.ParameterName;

final class SchoolBoxNode extends ProjectedNode {

    private final GLUT glut = new GLUT();
    private final SchoolRegistry dataSet;
    /**
     * Labels gathered by drawAt for the current frame and consumed by drawLabels.
     */
    private final List<SchoolLabel> labels = new ArrayList<>();

    SchoolBoxNode(OmniTool plugin, ParameterName var) {
        super(plugin.getScene(), var);
        this.dataSet = plugin.getData();
        dataSet.getRemovedSchools().addListener((Listener) this::invalidate);
    }

    @Override
    protected void draw(GL2 gl) {
        // Cleared first so labels from an earlier frame are not drawn again.
        labels.clear();
        super.draw(gl);
        drawLabels(gl);
    }

    @Override
    protected void drawAt(GL2 gl, GeoPoint origin) {
        Set<School> selected = dataSet.getSelection().getSchools();
        List<Rectangle2D> selectInsides = new ArrayList<>();
        ColorPalette.setRed(gl);
        gl.glLineWidth(2);
        // Polygon mode is saved and set to lines so the quads render as outlines; glPopAttrib
        // restores it after both passes.
        gl.glPushAttrib(GL2.GL_POLYGON_BIT);
        gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
        gl.glBegin(GL2.GL_QUADS); // Draw quad
        for (School school : dataSet.getSchools()) {
            Rectangle2D bounds = school.getAspect(BoxAllPingsAspect.class).getBounds();
            boolean isSelected = selected.contains(school);
            // Selected boxes are held back and drawn in a second, green pass after the red ones,
            // so they land on top of any overlapping unselected boxes.
            if (isSelected) {
                selectInsides.add(bounds);
            } else {
                GlHelper.rectangleOffset(gl, bounds, origin.toPoint2D());
            }
            HitTester projector = getScene().getHitTester();
            if (projector != null) {
                // The label anchor is the box's (maxX, maxY) corner projected into scene
                // coordinates.
                Point2D labelPoint =
                    projector.project(new GeoPoint(bounds.getMaxX(), bounds.getMaxY()));
                labels.add(new SchoolLabel(Integer.toString(school.getId()), labelPoint,
                    isSelected));
            }
        }
        gl.glEnd();
        ColorPalette.setGreen(gl);
        gl.glBegin(GL2.GL_QUADS);
        selectInsides.forEach(r -> {
            GlHelper.rectangleOffset(gl, r, origin.toPoint2D());
        });
        gl.glEnd();
        gl.glPopAttrib();
    }

    private void drawLabels(GL2 gl) {
        double scale = getScene().getZoom();
        double padding = 2.0 * scale;
        int font = 7;
        // At zoom 1 the padding is 2 and the height is 12 + 4 = 16; every size grows linearly with
        // zoom.
        double height = 12.0 * scale + 2.0 * padding;
        for (SchoolLabel label : labels) {
            String text = label.text;
            double width =
                glut.glutBitmapLength(font, text) * scale + 2.0 * padding;
            Point2D point = label.position;
            double x = point.getX() - scale;
            double y = point.getY() - scale;
            double rotation = getScene().getHeading();
            // The offsets slide the box around the anchor as the heading turns: at 0 degrees the
            // shift is (-width, -height), at 90 it is (0, -height), at 180 (0, 0) and at 270
            // (-width, 0), moving linearly between these.
            double rotationX = width
                * Math.clamp(Math.min(rotation, 270.0 - rotation) / 90.0, 0.0, 1.0);
            double rotationY =
                height * Math.clamp(Math.min(rotation - 90.0, 360.0 - rotation) / 90.0, 0.0, 1.0);
            gl.glPushMatrix();
            gl.glTranslated(x, y, 0.0);
            gl.glRotated(-rotation, 0.0, 0.0, 1.0);
            gl.glTranslated(rotationX - width, rotationY - height, 0.0);
            gl.glEnable(GL2.GL_BLEND);
            gl.glColor4f(0f, 0f, 0f, 0.5f);
            gl.glBegin(GL2.GL_QUADS);
            GlHelper.quad(gl, 0, 0, width, height);
            gl.glEnd();
            gl.glDisable(GL2.GL_BLEND);
            if (label.selected) {
                ColorPalette.setGreen(gl);
            } else {
                ColorPalette.setRed(gl);
            }
            gl.glRasterPos2d(padding, 2.0 * padding);
            glut.glutBitmapString(font, text);
            gl.glPopMatrix();
        }
        labels.clear();
    }

}
