/*
 * Draws each school's position for the current ping's attribute as a point with a marker around
 * it. Each position is projected through the owner's positionOf from the location and depth in the
 * school's position aspect. Background and selected points are drawn in separate GL state passes.
 * Every position, selected or not, gets a marker. The node refreshes on the registry's deferred
 * updates, and prepare must run with the GL context before draw so the marker renderer is ready.
 */
package no.torteno.b.c.d.d.school;

import com.jogamp.opengl.GL2;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.profos.data.ping.Attribute;
import no.torteno.profos.data.ping.PingSample;
import no.torteno.profos.playback.GlState;
import no.torteno.b.vertical.nodes.VerticalBaseNode;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry2;
import no.torteno.profos.school.entry.AttributeEntry;
import no.torteno.profos.school.entry.aspect.PositionAspect;
import no.torteno.tools.geo.Position;
import no.torteno.tools.gl.MarkerRenderer;
import no.torteno.tools.gl.Shapes;
import no.torteno.tools.parameter.Descriptor;

class SchoolTrackNode extends VerticalBaseNode {

    private final MarkerRenderer renderer = new MarkerRenderer();
    private final SchoolRegistry2 model;

    SchoolTrackNode(
            final SchoolView view,
            final Descriptor info) {
        super(view.getLayerManager(), info);
        model = view.getSchools();
        model.getDeferredUpdates().addListener(this::onChange);
    }

    @Override
    public void prepare(final GL2 gl) {
        super.prepare(gl);
        // The marker renderer is prepared alongside the base node, because drawMarkers relies on
        // it.
        renderer.prepare(gl);
    }

    protected void draw(final GL2 gl) {
        final PingSample ping = getOwner().getPing();
        if (ping == null) {
            return;
        }

        // Only the entries for this ping's attribute are drawn, so switching the attribute changes
        // which schools appear.
        final Attribute attribute = ping.getAttribute();
        final List<Point2D> positions = new ArrayList<>();
        final List<Point2D> selectedPositions = new ArrayList<>();
        final List<Point2D> backgroundPositions = new ArrayList<>();
        for (School active : model.getSchools()) {
            final AttributeEntry entry = active.getSpeciesEntry(attribute);
            if (entry == null) {
                continue;
            }
            final PositionAspect aspect = entry.getAspect(PositionAspect.class);
            final Position pos = aspect.getLocation();
            final Point2D p = getOwner().positionOf(pos, aspect.getDepth());

            // Positions selected for this school are drawn highlighted
            if (model.getSelection().getAttributesOf(active).contains(attribute)) {
                selectedPositions.add(p);
            } else {
                backgroundPositions.add(p);
            }
            // Every position is kept for markers, regardless of its selection state.
            positions.add(p);
        }

        gl.glPointSize(5f);

        // Background points are drawn between setup and reset, selected points after reset, and
        // clear runs last, before the markers.
        GlState.setup(gl);
        Shapes.points(gl, backgroundPositions);
        GlState.reset(gl);

        Shapes.points(gl, selectedPositions);
        GlState.clear(gl);

        gl.glLineWidth(2f);
        drawMarkers(gl, positions);
    }

    private void drawMarkers(final GL2 gl, final List<Point2D> positions) {
        // The marker radius is five units times zoom, e.g. zoom 0.2 gives 1.0 in plot units.
        final double radius = 5D * getOwner().getZoom();
        for (final Point2D pos : positions) {
            final double x = pos.getX();
            final double y = pos.getY();
            // Pushing and popping the matrix keeps each marker's translate and scale from carrying
            // over to the next marker.
            gl.glPushMatrix();
            {
                gl.glTranslated(x, y, 0D);
                gl.glScaled(radius, radius, 1D);
                renderer.draw(gl, 18);
            }
            gl.glPopMatrix();
        }
    }
}
