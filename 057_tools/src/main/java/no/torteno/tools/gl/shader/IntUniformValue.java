/*
 * Holds one int for a shader uniform and uploads it with glUniform1i at the given location.
 */
package no.torteno.tools.gl.shader;

import com.jogamp.opengl.GL2;

class IntUniformValue extends UniformValue {
    private final int value;

    IntUniformValue(final int value) {
        this.value = value;
    }

    @Override
    void apply(final GL2 gl, final int location) {
        gl.glUniform1i(location, value);
    }

}
