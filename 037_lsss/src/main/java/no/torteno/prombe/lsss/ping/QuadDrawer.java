/*
 * Draws one quad from a unit square with corners at plus and minus 1, each corner multiplied
 * component-wise by a scale vector.
 */
package no.torteno.prombe.lsss.ping;

import com.jogamp.opengl.GL2;

import no.torteno.tools.math.geom.Vector3;

class QuadDrawer {
  static private final Vector3[] CORNERS = {
          new Vector3(-1f, -1f, 0f),
          new Vector3(1f, -1f, 0f),
          new Vector3(1f, 1f, 0f),
          new Vector3(-1f, 1f, 0f)
  };

  static final float UNIT_SCALE = 1f;

  private QuadDrawer() {}

  static void drawQuad(GL2 gl, Vector3 f) {
    gl.glBegin(GL2.GL_QUADS);
    drawCorner(gl, 0, f);
    drawCorner(gl, 1, f);
    drawCorner(gl, 2, f);
    drawCorner(gl, 3, f);
    gl.glEnd();
  }

  private static void drawCorner(GL2 gl, int corner, Vector3 f) {
    // Callers pass (frame.getScale(), 1, 1), so only the x extent is stretched.
    gl.glVertex3f(
            CORNERS[corner].x * f.x,
            CORNERS[corner].y * f.y,
            CORNERS[corner].z * f.z);
  }
}
