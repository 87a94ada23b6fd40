/*
 * A static entry point that hands offscreen GL context creation to GlHelper, passing the profile
 * name through unchanged.
 */
package no.torteno.tools.gl;

import com.jogamp.opengl.GLContext;

import no.torteno.tools.region.GlHelper;

/**
 * Makes GL contexts for rendering outside a window.
 */
public final class GlContexts {

    private GlContexts() {
    }

    /**
     * A context of the profile (a GLProfile name such as "GL2") on an offscreen surface.
     */
    public static GLContext create(String profile) {
        return GlHelper.createContext(profile);
    }
}
