/*
 * Collects text labels that share a font and scale, then draws them in two passes: first a
 * half-transparent black quad behind each label, then each label's text in its own color. Each box
 * position is resolved from its alignment when the label is added.
 */
package no.torteno.tools.region;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.graphics.HAlign;
import no.torteno.tools.graphics.TextLabel;
import no.torteno.tools.graphics.VAlign;

public class LabelBatch {

    private final GLUT glut;
    private final double scale;
    private final int font;
    private final double padding;
    private final double height;
    private final List<TextLabel> labels = new ArrayList<>();

    public LabelBatch(GLUT glut, double scale, int font, int lines) {
        this.glut = glut;
        this.scale = scale;
        this.font = font;
        this.padding = 2 * scale;
        // All labels share one box height: lines times scale plus padding on top and bottom, e.g.
        // scale 10 and 1 line give 10 + 2 × 20 = 50.
        this.height = lines * scale + 2 * padding;
    }

    public void addLabel(String text, double x, HAlign xAlign, double y, VAlign yAlign, Color color) {
        // Width is the GLUT bitmap length of the text times scale, plus padding on both sides.
        double width = glut.glutBitmapLength(font, text) * scale + 2 * padding;
        labels.add(new TextLabel(text, xAlign.startFor(x, width), yAlign.startFor(y, height), width, color));
    }

    public void draw(GL2 gl) {
        gl.glColor4f(0.f, 0.f, 0.f, .5f);
        // Blending is on only around the background quads, so their 0.5 alpha can take effect
        // while the text is drawn without it.
        gl.glEnable(GL2.GL_BLEND);
        gl.glBegin(GL2.GL_QUADS);
        labels.forEach(t -> GlHelper.quad(gl, t.x(), t.y(), t.width(), height));
        gl.glEnd();
        gl.glDisable(GL2.GL_BLEND);
        labels.forEach(t -> {
            GlHelper.setColor(gl, t.color());
            // The text starts inset from the box corner by one padding horizontally and two
            // vertically.
            gl.glRasterPos2d(t.x() + padding, t.y() + 2 * padding);
            glut.glutBitmapString(font, t.text());
        });
    }

}
