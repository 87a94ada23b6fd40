/*
 * Queues text labels that share one box height and draws them as translucent dark boxes with GLUT
 * bitmap text on top. addLabel measures the text and resolves alignment to a box corner.
 * drawLabels draws every background in one GL_QUADS block, then each string at a padded raster
 * position.
 */
package no.torteno.tools.graphics;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public final class TextLabels {

    private final GLUT glut;
    private final double scale;
    private final int font;
    private final double padding;
    private final double boxHeight;
    private final List<TextLabel> labels = new ArrayList<>();

    public TextLabels(GLUT glut, double scale, int font, int lines) {
        this.glut = glut;
        this.scale = scale;
        this.font = font;
        // With scale 1 and 12 lines, padding is 2 and boxes are 16 high.
        padding = 2 * scale;
        boxHeight = lines * scale + 2 * padding;
    }

    public void addLabel(String text, double x, HAlign h, double y, VAlign v, Color color) {
        // The bitmap length is scaled and padded on both sides, so a 50 pixel string at scale 1
        // gives width 54.
        var width = glut.glutBitmapLength(font, text) * scale + 2 * padding;
        labels.add(new TextLabel(text, h.startFor(x, width), v.startFor(y, boxHeight), width, color));
    }

    public void drawLabels(GL2 gl) {
        gl.glColor4f(0, 0, 0, 0.5f);
        gl.glEnable(GL2.GL_BLEND);
        gl.glBegin(GL2.GL_QUADS);
        labels.forEach(l -> GlUtil.fillRect(gl, l.x(), l.y(), l.width(), boxHeight));
        gl.glEnd();
        gl.glDisable(GL2.GL_BLEND);
        labels.forEach(l -> {
            GlUtil.setColor(gl, l.color());
            gl.glRasterPos2d(l.x() + padding, l.y() + 2 * padding);
            glut.glutBitmapString(font, l.text());
        });
    }
}
