/*
 * Draws one grey line, three units wide, between two stored points using immediate-mode GL_LINES.
 * PhantomBeamComputation sets the points before it adds the renderer as an overlay.
 */
package no.torteno.promus.phantom;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import no.torteno.tools.g.a.c;
import no.torteno.tools.math.c.j;

final class BeamLineRenderer extends c {

    private j start;
    private j end;

    BeamLineRenderer() {
        start = j.a;
        end = j.a;
    }

    void setEndpoints(final j start, final j end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Both endpoints stay j.a until setEndpoints is called, and their three components are passed
     * to GL as the vertex x, y and z.
     */
    @Override
    public void a(final GL2 gl) {
        gl.glColor3f(0.3f, 0.3f, 0.3f);
        gl.glLineWidth(3.0f);
        gl.glBegin(GL.GL_LINES);
        gl.glVertex3f(start.f(), start.g(), start.h());
        gl.glVertex3f(end.f(), end.g(), end.h());
        gl.glEnd();
    }
}
