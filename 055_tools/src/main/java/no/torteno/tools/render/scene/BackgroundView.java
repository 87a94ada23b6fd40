/*
 * Orthographic camera with depth range -1 to 1 and no shared context that draws flat-shaded
 * without depth testing.
 */
package no.torteno.tools.render.scene;

import com.jogamp.opengl.GL2;

import no.torteno.tools.range.FloatInterval;

public final class BackgroundView extends OrthoCamera {

  public BackgroundView() {
    super(null, FloatInterval.of(-1f, 1f));
  }

  @Override
  public void drawContent(GL2 gl) {
    super.drawContent(gl);
    gl.glShadeModel(GL2.GL_FLAT);
    gl.glDisable(GL2.GL_DEPTH_TEST);
  }

}
