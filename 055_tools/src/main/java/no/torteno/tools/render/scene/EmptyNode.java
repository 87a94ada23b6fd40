/*
 * Scene node that draws nothing and reports its update as complete.
 */
package no.torteno.tools.render.scene;

import com.jogamp.opengl.GL2;

public final class EmptyNode extends SceneNode {

  @Override
  protected boolean update(GL2 gl) {
    return true;
  }

  @Override
  protected void draw(GL2 gl) {
  }
}
