/*
 * A single OpenGL action to run against a GL2 context.
 */
package no.torteno.tools.graphics;

import com.jogamp.opengl.GL2;

@FunctionalInterface
public interface GlCommand {

    void run(GL2 gl);
}
