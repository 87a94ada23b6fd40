package no.torteno.promus.ping;

import com.jogamp.opengl.GL2;

import no.torteno.tools.graphics.scene.SceneObject;
import no.torteno.tools.range.FloatRange;

public class GridRenderer extends SceneObject {

  private float spacing = 50;

  private FloatRange xRange, yRange, zRange;

  public GridRenderer() {
    updateRanges(400);
  }

  public void setSpacing(float spacing) {
    this.spacing = spacing;
  }

  /**
   * Example: extent 400 gives x [-200, 200], y [0, 400] and z [-200, 0].
   */
  public void updateRanges(float extent) {
    xRange = FloatRange.of(-extent/2, +extent/2);
    yRange = FloatRange.of(0, extent);
    zRange = FloatRange.of(-extent/2, 0);
  }

  public void draw(GL2 gl) {
    gl.glColor3f(0.3f,0.3f,0.3f);
    gl.glLineWidth(3);
    gl.glBegin(GL2.GL_LINES);
    gl.glVertex3f(0, yRange.min, 0);
    gl.glVertex3f(0, yRange.max, 0);
    // Ticks start at the range minimum truncated toward zero to a multiple of spacing. Spacing
    // must be positive, or the loop never ends.
    for (float y = ((int)( yRange.min / spacing))*spacing;
        y <= yRange.max; y+=spacing) {
      // Ticks span 10 units across the axis.
      gl.glVertex3f(-5,y,0);
      gl.glVertex3f(+5,y,0);
    }
    gl.glVertex3f(xRange.min, 0,  0);
    gl.glVertex3f(xRange.max, 0,  0);
    for (float x = ((int)( xRange.min / spacing)) * spacing;
        x <= xRange.max; x+=spacing) {
      gl.glVertex3f(x,-5,0);
      gl.glVertex3f(x, 5,0);
    }
    gl.glVertex3f(0, 0, zRange.min);
    gl.glVertex3f(0, 0, zRange.max);
    for (float z = ((int)(zRange.min / spacing))*spacing;
        z <= zRange.max; z+=spacing) {
      gl.glVertex3f(-5,0,z);
      gl.glVertex3f(+5,0,z);
    }
    gl.glEnd();
  }
}
