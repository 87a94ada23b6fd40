/*
 * A typed uniform value that uploads itself to a location in the program currently in use.
 */
package no.torteno.tools.gl.shader;

import com.jogamp.opengl.GL2;

abstract class UniformValue {
    abstract void apply(final GL2 gl, final int location);

}
