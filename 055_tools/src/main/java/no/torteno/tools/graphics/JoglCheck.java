/*
 * A small application that creates GLU, GLJPanel and GLCanvas objects, so a failure to load JOGL
 * classes or native libraries shows up as an exception before success is logged.
 */
package no.torteno.tools.graphics;

import com.jogamp.opengl.awt.GLCanvas;
import com.jogamp.opengl.awt.GLJPanel;
import com.jogamp.opengl.glu.GLU;

import no.torteno.tools.app.Application;
import no.torteno.tools.app.Launcher;
import no.torteno.tools.logging.Log;

/**
 * Ensures the JOGL classes and native libraries can be loaded.
 */
final class JoglCheck extends Application {

    private JoglCheck() {
    }

    public void check() {
        new GLU();
        new GLJPanel();
        new GLCanvas();
        // This check runs only when assertions are enabled.
        assert !DeviceList.getDevices().isEmpty();
        Log.LOGGER.info("JOGL ok");
    }

    public static void main(String[] args) {
        Launcher.launch(null, new Application[]{new JoglCheck()});
    }
}
