/*
 * Draws the mouse marker: a red vertical line through the full view height at x, and an 8-pixel
 * point at the mouse depth.
 */
package no.torteno.prombe.lsss.ping;

import com.jogamp.opengl.GL2;

import no.torteno.tools.MathUtils;
import no.torteno.tools.gl.render.Renderer;

class MousePositionRenderer extends Renderer {
  private final MousePositionLayer layer;

  MousePositionRenderer(MousePositionLayer layer) {
    this.layer = layer;
  }

  @Override
  protected void draw(GL2 gl) {
    final MousePosition position = layer.getPosition();
    if (position == null) return;

    final float maximumOpacityDistance = 2;
    // Fades as |y| grows: up to 1 it is opaque, 1.5 gives 0.5, and 2 or more is invisible.
    final float alpha = MathUtils.clamp(maximumOpacityDistance - Math.abs(position.y), 0f, 1f);

    gl.glEnable(GL2.GL_BLEND);
    gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
    gl.glColor4f(1, 0, 0, alpha);
    gl.glLineWidth(2f);
    gl.glBegin(GL2.GL_LINES);
    gl.glVertex2f(position.x, -1f);
    gl.glVertex2f(position.x, 1f);
    gl.glEnd();

    gl.glPointSize(8f);
    gl.glBegin(GL2.GL_POINTS);
    gl.glVertex2f(position.x, position.depth);
    gl.glEnd();
    gl.glDisable(GL2.GL_BLEND);
  }

}
