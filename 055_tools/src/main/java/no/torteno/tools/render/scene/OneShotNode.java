package no.torteno.tools.render.scene;

import com.jogamp.opengl.GL2;

/**
 * Update reports true until finish(), which keeps the parent out of its draw pass. After that,
 * drawing moves to draw().
 */
public abstract class OneShotNode extends SceneNode {

  private boolean done;

  protected OneShotNode() {
  }

  /**
   * Switches drawing to the draw pass for good; nothing resets it.
   */
  public void finish() {
    done = true;
  }

  protected abstract void drawContent(GL2 gl);

  // Until finish() is called the content is drawn in the update pass; afterwards on every draw.
  @Override
  protected boolean update(GL2 gl) {
    if (done) {
      return false;
    }
    drawContent(gl);
    return true;
  }

  @Override
  protected void draw(GL2 gl) {
    if (done) {
      drawContent(gl);
    }
  }
}
