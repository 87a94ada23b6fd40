/*
 * Draws each of the layer's bottom lines as its own black line strip of width 3, so gaps between
 * lines stay open.
 */
package no.torteno.prombe.lsss.ping;

import com.jogamp.opengl.GL2;

import no.torteno.tools.gl.render.Renderer;

class BottomRenderer extends Renderer {
  private final BottomLayer layer;

  BottomRenderer(BottomLayer layer) {
    this.layer = layer;
  }

  @Override
  protected void draw(GL2 gl) {
    gl.glColor3f(0.f, 0.f, 0.f);
    gl.glLineWidth(3f);
    layer.getLines().forEach(line -> {
      gl.glBegin(GL2.GL_LINE_STRIP);
      line.forEach(p -> gl.glVertex2f(p.x, p.y));
      gl.glEnd();
    });
  }

}
