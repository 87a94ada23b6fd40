/*
 * Draws the layer's school bounding boxes as wireframes during the GL draw pass: first the
 * unselected boxes in light cyan, then the selected boxes in red. Line and polygon state is saved
 * before the drawing and restored after it.
 */
package no.torteno.prombe.lsss.layer;

import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.nio.FloatBuffer;

import no.torteno.prombe.lsss.config.PrombeColors;
import no.torteno.tools.graphics.GlUtil;
import no.torteno.tools.render.scene.SceneNode;

final class BoundingBoxRenderer2 extends SceneNode {
  private final SchoolBoundingBoxLayer layer;

  BoundingBoxRenderer2(SchoolBoundingBoxLayer editor) {
    this.layer = editor;
  }

  @Override
  protected boolean update(GL2 gl) {
    // Drawn in the draw pass.
    return false;
  }

  @Override
  protected void draw(GL2 gl) {
    // Saving these attribute bits lets the pop at the end undo the wireframe polygon mode, so
    // later scene nodes draw filled polygons again.
    gl.glPushAttrib(GL2.GL_LINE_BIT | GL2.GL_POLYGON_BIT);
    gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
    gl.glColor3fv(FloatBuffer.wrap(PrombeColors.LIGHT_CYAN.getColorComponents(null)));
    layer.getBoxes().forEach(l -> GlUtil.drawCube(gl, l));
    gl.glColor3fv(FloatBuffer.wrap(Color.RED.getColorComponents(null)));
    layer.getSelectedBoxes().forEach(l -> GlUtil.drawCube(gl, l));
    gl.glPopAttrib();
  }
}
