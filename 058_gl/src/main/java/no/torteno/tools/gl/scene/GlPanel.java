/*
 * Wraps a Swing GL panel whose GL callbacks go to the given camera. It shares the camera's context
 * when one is set.
 */
package no.torteno.tools.gl.scene;

import com.jogamp.opengl.awt.GLJPanel;

import javax.swing.JComponent;

import no.torteno.tools.ui.View;

class GlPanel implements View {

    private final GLJPanel panel;

    GlPanel(Camera camera) {
        panel = new com.jogamp.opengl.awt.GLJPanel(null, null);
        if (camera.sharedContext != null) {
            panel.setSharedContext(camera.sharedContext);
        }
        // Focusable so the panel can receive keyboard events.
        panel.setFocusable(true);
        panel.addGLEventListener(camera);
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    final void repaint() {
        panel.repaint();
    }
}
