/*
 * Draws an outlined box and an id label for every school that has a grid on the view's current
 * sample. The layer repaints whenever the data set's listeners fire. Unselected boxes are emitted
 * while iterating the schools. Selected boxes are collected and emitted afterwards in a second
 * batch with the selected style. Labels are gathered into one text object during the loop and
 * drawn after both batches.
 */
package no.torteno.school.overlay;

import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import no.torteno.profos.data.ping.PingId;
import no.torteno.profos.data.ping.Sample;
import no.torteno.profos.data.ping.grid.SampleGrid;
import no.torteno.profos.gui.ByteArrayUtils;
import no.torteno.profos.gui.OverlayColors;
import no.torteno.omni.node.Fonts;
import no.torteno.vertical.nodes.AbstractVerticalNode;
import no.torteno.profos.model.PingEntity;
import no.torteno.profos.model.SurveyDataSet;
import no.torteno.tools.jogl.JoglText;
import no.torteno.tools.jogl.JoglText.HorizontalAlignment;
import no.torteno.tools.jogl.JoglText.VerticalAlignment;
import no.torteno.tools.jogl.JoglUtils;
import no.torteno.tools.parameter.Name;

/**
 * Draw boxes around all schools in the current sample.
 */
public final class SchoolBoxLayer extends AbstractVerticalNode {

    private final SurveyDataSet model;

    SchoolBoxLayer(SchoolOverlay overlay, Name name) {
        super(overlay.getView(), name);
        this.model = overlay.getModel();
        // Registered once in the constructor, so any data set change triggers a repaint of the
        // boxes.
        this.model.getListeners().addListener(this::repaint);
    }

    @Override
    protected void draw(GL2 gl) {
        Sample sample = this.getView().getSample();
        // Nothing is drawn until the view has a current sample.
        if (sample == null) {
            return;
        }
        Set<PingEntity> selected = this.model.getSelection().getSelectedSchools();
        List<Rectangle2D> selectedBoxes = new ArrayList<>();
        double glPixel = this.getView().getGlPixelSize();
        double javaPixel = this.getView().getPixelSize();
        HorizontalAlignment rightAlign = HorizontalAlignment.RIGHT;
        VerticalAlignment topAlign = VerticalAlignment.TOP;
        JoglText text = new JoglText(glPixel, Fonts.boldFont, this.getUiScaleFactor());

        // Draw non-selected rectangles
        OverlayColors.applyUnselected(gl);
        // Line width scales with the UI factor, so a factor of 1.5 gives 3-pixel outlines.
        gl.glLineWidth(2 * this.getUiScaleFactor());
        // Saves polygon state so the line-mode setting below is undone at the matching pop.
        gl.glPushAttrib(GL2.GL_POLYGON_BIT);
        // Line mode makes the quads render as outlines rather than filled boxes.
        gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
        gl.glBegin(GL2.GL_QUADS);

        PingId pingId = sample.getPingId();
        for (PingEntity ping : this.model.getSchools()) {
            SampleGrid grid = ping.getGrids().getGrid(pingId);

            // A school without a grid for this ping has no extent here.
            if (grid == null) {
                // School not part of sample.
                continue;
            }

            Rectangle2D box = ByteArrayUtils.getBounds(grid, sample);

            Color color;
            // Selected boxes are deferred so they are drawn after all unselected ones, with the
            // selected style applied once.
            if (selected.contains(ping)) {
                // Save for later
                selectedBoxes.add(box);
                color = OverlayColors.SELECTED;
            }
            else {
                // Draw now
                JoglUtils.glVertexBox(gl, box);
                color = OverlayColors.UNSELECTED;
            }

            String schoolId = Integer.toString(ping.getId());
            // The label is anchored one pixel inside the box's top-right corner and right and top
            // aligned, with its color matching the box state.
            text.add(schoolId, box.getMaxX() - javaPixel, rightAlign, box.getMaxY() - javaPixel, topAlign, color);
        }
        gl.glEnd();

        // Draw selected rectangles
        OverlayColors.applySelected(gl);
        gl.glBegin(GL2.GL_QUADS);
        selectedBoxes.forEach(selectedBox -> {
            JoglUtils.glVertexBox(gl, selectedBox);
        });

        gl.glEnd();
        // Restores the polygon mode saved before the first batch.
        gl.glPopAttrib();

        // The text object is created per frame, so it is disposed right after drawing.
        text.draw(gl);
        text.dispose();
    }

}
