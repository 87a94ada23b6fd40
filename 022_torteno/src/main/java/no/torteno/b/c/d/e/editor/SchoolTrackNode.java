/*
 * Marks the centre of each school in the ping currently shown. Each school gets a small point,
 * green when the selection holds this ping for that school and red otherwise, plus a pale red
 * 18-sided ring around every centre. Centres come from the school's per-ping center aspect and are
 * mapped from scene position and depth to view pixels. The polygon's GL resources are registered
 * through collectResources, and removing a school invalidates the node.
 */
package no.torteno.b.c.d.e.editor;

import com.jogamp.opengl.GL2;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.profos.model.Ping;
import no.torteno.profos.model.DataEntry;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.aspect.PerPingList;
import no.torteno.aspect.center.CenterPerPingAspect;
import no.torteno.playback.ColorPalette;
import no.torteno.vertical.overlay.VerticalOverlayNode;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.graphics.RegularPolygon;
import no.torteno.tools.region.GlHelper;
import no.torteno.tools.param.ParameterName;

final class SchoolTrackNode extends VerticalOverlayNode {

    private final RegularPolygon pointRenderer = new RegularPolygon(18);
    private final SchoolRegistry schools;

    SchoolTrackNode(SchoolEditor editor, ParameterName id) {
        super(editor.getMap(), id);
        this.schools = editor.getData();
        this.schools.getRemovedSchools().addListener(this::invalidate);
    }

    @Override
    public void collectResources(GL2 gl2, List<GlResource> resources) {
        pointRenderer.register(gl2, resources);
    }

    @Override
    protected void draw(GL2 gl2) {
        Ping ping = getPing();
        if (ping == null) {
            return;
        }

        DataEntry key = ping.getEntry();
        List allPixels = new ArrayList<>();
        List selectedPixels = new ArrayList<>();
        List normalPixels = new ArrayList<>();
        for (School school : schools.getSchools()) {
            PerPingList entries = school.getAspectEntry(key);
            // Schools with no aspect entry for this ping are skipped, so they get neither point
            // nor ring.
            if (entries == null) {
                continue;
            }
            CenterPerPingAspect center = entries.findAspect(CenterPerPingAspect.class);
            GeoPoint position = new GeoPoint(center.getCenter().getX(), center.getCenter().getY());
            Point2D pixel = getView().fromSceneCoords(position, center.getDepth());
            // Selection is checked per ping: the point is green only when this ping's data entry
            // is among the selected entries for the school.
            if (schools.getSelection().getTeachers(school).contains(key)) {
                selectedPixels.add(pixel);
            } else {
                normalPixels.add(pixel);
            }
            allPixels.add(pixel);
        }

        gl2.glPointSize(5);
        ColorPalette.setRed(gl2);
        GlHelper.vertices(gl2, normalPixels);
        ColorPalette.setGreen(gl2);
        GlHelper.vertices(gl2, selectedPixels);
        ColorPalette.setPaleRed(gl2);
        gl2.glLineWidth(2.0f);
        drawMarkers(gl2, allPixels);
    }

    private void drawMarkers(GL2 gl, List<Point2D> pixels) {
        // The ring radius follows the view zoom; zoom 2 gives a radius of 10. Each marker is
        // translated and scaled inside its own push and pop, so transforms do not add up from one
        // marker to the next.
        double radius = 5d * getView().getZoom();
        for (Point2D pixel : pixels) {
            double pixelX = pixel.getX();
            double pixelY = pixel.getY();
            gl.glPushMatrix();
            gl.glTranslated(pixelX, pixelY, 0);
            gl.glScaled(radius, radius, 1);
            pointRenderer.draw(gl);
            gl.glPopMatrix();
        }
    }

}
