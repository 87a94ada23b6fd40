/*
 * Orthographic view over depth -1 to 1 with flat shading. Depth testing is disabled after the base
 * initGl enables it, so it ends off.
 */
package no.torteno.tools.gl.shader;

import com.jogamp.opengl.GL2;

import no.torteno.tools.range.FloatInterval;

public class FlatView extends OrthoView {
    public FlatView() {
        super(null, FloatInterval.of(-1f, +1f));
    }

    @Override
    public void initGl(GL2 gl) {
        super.initGl(gl);

        gl.glShadeModel(GL2.GL_FLAT);
        gl.glDisable(GL2.GL_DEPTH_TEST);
    }


}
