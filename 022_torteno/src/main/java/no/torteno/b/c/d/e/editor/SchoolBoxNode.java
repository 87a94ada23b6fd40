/*
 * Draws, for the ping currently shown, an outline around each school that has a mask in that ping,
 * with the school id labelled inside its top-right corner. Unselected boxes are drawn in red
 * during the first quad batch; selected ones are collected and drawn in green in a second batch.
 * Labels are drawn last, over both. Removing a school invalidates the node so its box is gone on
 * the next draw.
 */
package no.torteno.b.c.d.e.editor;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import no.torteno.profos.model.Ping;
import no.torteno.profos.model.DataEntry;
import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.playback.ColorPalette;
import no.torteno.playback.GridMath;
import no.torteno.vertical.overlay.VerticalOverlayNode;
import no.torteno.tools.region.GlHelper;
import no.torteno.tools.graphics.HAlign;
import no.torteno.tools.region.LabelBatch;
import no.torteno.tools.graphics.VAlign;
import no.torteno.tools.param.ParameterName;

public final class SchoolBoxNode extends VerticalOverlayNode {

    private final SchoolRegistry schools;
    private final GLUT glut = new GLUT();

    SchoolBoxNode(SchoolEditor editor, ParameterName id) {
        super(editor.getMap(), id);
        schools = editor.getData();
        schools.getRemovedSchools().addListener(this::invalidate);
    }

    @Override
    protected void draw(GL2 gl2) {
        Ping ping = getPing();
        if (ping == null) {
            return;
        }

        Set selection = schools.getSelection().getSchools();
        List<Rectangle2D> selectedBoxes = new ArrayList<>();
        float pixelPerMeter = getView().getZoom();
        // Labels use a 12 pixel high Helvetica bitmap font
        LabelBatch labels =
                new LabelBatch(glut, pixelPerMeter,
                        GLUT.BITMAP_HELVETICA_12, 12);
        ColorPalette.setRed(gl2);
        gl2.glLineWidth(2.0f);
        // Line polygon mode turns the quads into outlines. Pushing the polygon attributes lets
        // glPopAttrib restore the previous fill mode before the labels and later nodes are drawn.
        gl2.glPushAttrib(GL2.GL_POLYGON_BIT);
        gl2.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
        gl2.glBegin(GL2.GL_QUADS);
        DataEntry key = ping.getEntry();
        for (School school : schools.getSchools()) {
            // A school without a mask for this ping's data entry gets neither box nor label.
            MaskSet shape = school.getMask().getMask(key);
            if (shape == null) {
                continue;
            }

            Rectangle2D bounds = GridMath.computeBounds(shape, ping);
            Color nodeColor;
            if (selection.contains(school)) {
                // Selected boxes are drawn afterwards in a separate color
                selectedBoxes.add(bounds);
                nodeColor = ColorPalette.green;
            } else {
                GlHelper.rectangle(gl2, bounds);
                nodeColor = ColorPalette.red;
            }
            // The label is anchored inward from the box's maximum corner by the view zoom, right-
            // and top-aligned, in the box's color. For example, with zoom 0.5 and maxX 40 it sits
            // at x 39.5.
            labels.addLabel(Integer.toString(school.getId()),
                    bounds.getMaxX() - pixelPerMeter, HAlign.RIGHT,
                    bounds.getMaxY() - pixelPerMeter, VAlign.TOP, nodeColor);
        }
        gl2.glEnd();

        ColorPalette.setGreen(gl2);
        gl2.glBegin(GL2.GL_QUADS);
        selectedBoxes.forEach(rect -> GlHelper.rectangle(gl2, rect));
        gl2.glEnd();
        gl2.glPopAttrib();

        labels.draw(gl2);
    }

}
