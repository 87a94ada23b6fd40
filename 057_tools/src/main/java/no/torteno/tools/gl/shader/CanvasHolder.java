/*
 * Wraps a Swing GL panel that renders a GlSceneView. The scene is registered as the panel's GL
 * event listener, the panel shares the scene's context when it has one, and repaint() redraws the
 * panel.
 */
package no.torteno.tools.gl.shader;

import com.jogamp.opengl.awt.GLJPanel;

import javax.swing.JComponent;

import no.torteno.tools.ui.View;

class CanvasHolder implements View {
    private final GLJPanel panel;

    CanvasHolder(GlSceneView scene) {
        this.panel = new GLJPanel(null, null);
        if (scene.context != null) {
            panel.setSharedContext(scene.context);
        }
        panel.setFocusable(true);
        panel.addGLEventListener(scene);
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    final void repaint() {
        panel.repaint();
    }
}
