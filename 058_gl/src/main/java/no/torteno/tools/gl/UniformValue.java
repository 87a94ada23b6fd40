/*
 * A deferred setter that captures one number and writes it to a given uniform location of the
 * current program.
 */
package no.torteno.tools.gl;

import com.jogamp.opengl.GL2;

/**
 * Interface for setting OpenGL uniform value
 *
 */
@FunctionalInterface
interface UniformValue {

    void bind(GL2 gl, int location);

    static UniformValue ofInt(int value) {
        return (gl, location) -> gl.glUniform1i(location, value);
    }

    static UniformValue ofFloat(float value) {
        return (gl, location) -> gl.glUniform1f(location, value);
    }
}
