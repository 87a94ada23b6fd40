/*
 * Draws three dark grey axis lines of width 3 through the origin. Each axis has ticks 10 units
 * long, placed every spacing units. updateRanges sets the extents, and the constructor uses 400. x
 * runs symmetrically around 0, y runs from 0 upward, and z runs from minus half the extent up to
 * 0.
 */
package no.torteno.promus.ping;

import com.jogamp.opengl.GL2;

import no.torteno.tools.gl.shader.VisibilityNode;
import no.torteno.tools.range.FloatInterval;

public class GridRenderer extends VisibilityNode {

  private float spacing = 50;

  private FloatInterval xRange, yRange, zRange;

  public GridRenderer() {
    updateRanges(400);
  }

  /**
   * The spacing must be above zero, otherwise the tick loops never finish. Setting it does not
   * change the ranges.
   */
  public void setSpacing(float spacing) {
    this.spacing = spacing;
  }

  public void updateRanges(float extent) {
    // For example, an extent of 400 gives x from -200 to 200, y from 0 to 400 and z from -200 to
    // 0.
    xRange = FloatInterval.of(-extent/2, +extent/2);
    yRange = FloatInterval.of(0, extent);
    zRange = FloatInterval.of(-extent/2, 0);
  }

  @Override
  protected void drawSelf(GL2 gl) {
    gl.glColor3f(0.3f,0.3f,0.3f);
    gl.glLineWidth(3);
    gl.glBegin(GL2.GL_LINES);
    gl.glVertex3f(0, yRange.lo, 0);
    gl.glVertex3f(0, yRange.hi, 0);
    // The start value truncates toward zero. With lo -210 and spacing 50, the first tick is at
    // -200, inside the range.
    for (float y = ((int)( yRange.lo / spacing))*spacing;
        y <= yRange.hi; y+=spacing) {
      gl.glVertex3f(-5,y,0);
      gl.glVertex3f(+5,y,0);
    }
    gl.glVertex3f(xRange.lo, 0,  0);
    gl.glVertex3f(xRange.hi, 0,  0);
    for (float x = ((int)( xRange.lo / spacing)) * spacing;
        x <= xRange.hi; x+=spacing) {
      gl.glVertex3f(x,-5,0);
      gl.glVertex3f(x, 5,0);
    }
    gl.glVertex3f(0, 0, zRange.lo);
    gl.glVertex3f(0, 0, zRange.hi);
    for (float z = ((int)(zRange.lo / spacing))*spacing;
        z <= zRange.hi; z+=spacing) {
      gl.glVertex3f(-5,0,z);
      gl.glVertex3f(+5,0,z);
    }
    gl.glEnd();
  }
}
