/*
 * Draws one grey OpenGL line segment, three pixels wide, between two points that its owner sets.
 */
package no.torteno.promus.phantom;

import com.jogamp.opengl.GL2;

import no.torteno.tools.graphics.gl.GlDrawable;
import no.torteno.tools.math.geometry.Vector3;

class BeamRenderer extends GlDrawable {
    /**
     * Both ends start at the origin, so drawing before setEndpoints gives a zero-length line.
     */
    private Vector3 start = Vector3.ZERO;
    private Vector3 end = Vector3.ZERO;

    /**
     * Stores the given vectors as they are; draw uses whichever pair was set last.
     */
    void setEndpoints(Vector3 start, Vector3 end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public void draw(GL2 gl) {
        gl.glColor3f(0.3f, 0.3f, 0.3f);
        gl.glLineWidth(3f);
        gl.glBegin(GL2.GL_LINES);
        gl.glVertex3f(start.getX(), start.getY(), start.getZ());
        var end = this.end;
        gl.glVertex3f(end.getX(), end.getY(), end.getZ());
        gl.glEnd();
    }
}
