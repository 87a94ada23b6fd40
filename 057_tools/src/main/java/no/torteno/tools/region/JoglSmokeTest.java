/*
 * Checks that JOGL can run by building a GLU helper and both a Swing and an AWT GL component,
 * asserting (with assertions enabled) that the colormap shader source is non-empty, then logging
 * success. main runs the check through the application launcher.
 */
package no.torteno.tools.region;

import com.jogamp.opengl.awt.GLCanvas;
import com.jogamp.opengl.awt.GLJPanel;
import com.jogamp.opengl.glu.GLU;

import no.torteno.tools.app.Application;
import no.torteno.tools.app.Launcher;
import no.torteno.tools.logging.Log;
import no.torteno.tools.texture.ColormapRenderer;

public class JoglSmokeTest extends Application {

    public void check() {
        GLU glu = new GLU();
        new GLJPanel();
        GLCanvas canvas = new GLCanvas();
        assert !ColormapRenderer.getShaderSource().isEmpty();
        Log.LOGGER.info("JOGL ok");
    }

    public static void main(String[] args) {
        Launcher.launch(null, new Application[]{new JoglSmokeTest()});
    }
}
