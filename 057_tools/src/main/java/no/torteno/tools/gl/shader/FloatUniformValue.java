/*
 * Holds one float for a shader uniform and uploads it with glUniform1f at the given location.
 */
package no.torteno.tools.gl.shader;

import com.jogamp.opengl.GL2;

class FloatUniformValue extends UniformValue {
    private final float value;

    FloatUniformValue(final float value) {
        this.value = value;
    }

    @Override
    void apply(final GL2 gl, final int location) {
        gl.glUniform1f(location, value);
    }

}
