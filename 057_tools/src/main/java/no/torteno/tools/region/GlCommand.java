/*
 * Functional interface for one drawing action against a GL2 context.
 */
package no.torteno.tools.region;

import com.jogamp.opengl.GL2;

@FunctionalInterface
public interface GlCommand {

    void draw(GL2 gl);

}
