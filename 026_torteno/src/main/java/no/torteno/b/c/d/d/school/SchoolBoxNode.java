/*
 * Draws each school's bounding box for the current ping as outlined OpenGL quads, with the school
 * number at the top-right corner. It passes the registry's deferred updates to the inherited
 * onChange. Unselected boxes are drawn in a first pass under the default GL state. Selected boxes
 * are collected and drawn in a second pass in the selection colour, so they end up over the
 * others. Labels are gathered during the loop and rendered last, each in the colour of its box
 * state.
 */
package no.torteno.b.c.d.d.school;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import no.torteno.profos.data.ping.Attribute;
import no.torteno.profos.data.ping.PingSample;
import no.torteno.profos.data.ping.attribute.AttributeData;
import no.torteno.profos.playback.BeamGeometry;
import no.torteno.profos.playback.GlState;
import no.torteno.b.vertical.nodes.VerticalBaseNode;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry2;
import no.torteno.tools.gl.HorizontalAlignment;
import no.torteno.tools.gl.Shapes;
import no.torteno.tools.gl.TextRenderer;
import no.torteno.tools.gl.VerticalAlignment;
import no.torteno.tools.parameter.Descriptor;

/**
 * Displays bounding boxes of schools.
 */
public class SchoolBoxNode extends VerticalBaseNode {

    private final SchoolRegistry2 model;
    private final GLUT glut = new GLUT();

    SchoolBoxNode(
            final SchoolView view,
            final Descriptor info) {
        super(view.getLayerManager(), info);
        model = view.getSchools();
        model.getDeferredUpdates().addListener(this::onChange);
    }

    protected void draw(final GL2 gl) {
        final PingSample ping = getOwner().getPing();
        // With no current ping there are no bounds to compute, so nothing is drawn.
        if (ping == null) {
            return;
        }

        final Set<School> selectedSchools = model.getSelection().getItems();
        final List<Rectangle2D> selectionNode = new ArrayList<>();
        final float zoom = getOwner().getZoom();
        final TextRenderer renderer = new TextRenderer(
                glut,
                zoom,
                7,
                12);

        GlState.setup(gl);
        gl.glLineWidth(2f);
        // Saves the polygon state so that the line polygon mode set next, which gives outlines
        // instead of filled quads, is undone by glPopAttrib after both passes.
        gl.glPushAttrib(GL2.GL_POLYGON_BIT);
        gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
        // One GL_QUADS block holds every unselected rectangle drawn in the loop.
        gl.glBegin(GL2.GL_QUADS);

        final Attribute attribute = ping.getAttribute();

        for (School active : model.getSchools()) {
            final AttributeData aData = active.getMask().getAttributeData(attribute);
            // A school with no data for the ping's attribute gets neither a box nor a label.
            if (aData == null) {
                continue;
            }
            final Rectangle2D rect = BeamGeometry.boundsOf(aData, ping);

            // Selected boxes are drawn afterwards in the selection color
            final Color c;
            // A selected rectangle is only recorded here; drawing it inside this block would give
            // it the default colour.
            if (selectedSchools.contains(active)) {
                selectionNode.add(rect);
                c = GlState.SELECTED_COLOR;
            } else {
                Shapes.rectangle(gl, rect);
                c = GlState.DEFAULT_COLOR;
            }
            // The label is anchored one zoom unit inside the box's max corner and aligned right
            // and top, so it sits within the box.
            renderer.add(
                    Integer.toString(active.getNumber()),
                    rect.getMaxX() - zoom,
                    HorizontalAlignment.RIGHT,
                    rect.getMaxY() - zoom,
                    VerticalAlignment.TOP,
                    c);
        }
        gl.glEnd();
        GlState.reset(gl);

        // The colour is set after GlState.reset so that the second quad block uses the selection
        // colour.
        gl.glColor4fv(GlState.SELECTED_COLOR.getRGBComponents(null), 0);
        gl.glBegin(GL2.GL_QUADS);
        selectionNode.forEach(rect -> Shapes.rectangle(gl, rect));
        gl.glEnd();

        gl.glPopAttrib();
        renderer.render(gl);
    }
}
