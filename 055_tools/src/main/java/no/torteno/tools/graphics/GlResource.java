/*
 * An OpenGL object, such as DisplayList, that frees itself through release.
 */
package no.torteno.tools.graphics;

import com.jogamp.opengl.GL2;

@FunctionalInterface
public interface GlResource {

    void release(GL2 gl);
}
