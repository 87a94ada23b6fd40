/*
 * Wraps a Swing GL panel that renders through the given camera, which receives the panel's GL
 * events. The panel shares the camera's context when there is one and can take keyboard focus.
 */
package no.torteno.tools.render.scene;

import com.jogamp.opengl.awt.GLJPanel;

import javax.swing.JComponent;

import no.torteno.tools.ui.View;

final class CanvasPanel implements View {

  private final GLJPanel panel = new GLJPanel(null, null);

  CanvasPanel(Camera camera) {
    if (camera.context != null) {
      panel.setSharedContext(camera.context);
    }
    panel.setFocusable(true);
    panel.addGLEventListener(camera);
  }

  public JComponent getComponent() {
    return panel;
  }

  final void repaint() {
    panel.repaint();
  }
}
