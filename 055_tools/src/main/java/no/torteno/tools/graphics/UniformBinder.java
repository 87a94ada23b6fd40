package no.torteno.tools.graphics;

import com.jogamp.opengl.GL2;

/**
 * Writes one captured value to a uniform location. The value is fixed when the binder is made.
 */
@FunctionalInterface
interface UniformBinder {

  static UniformBinder ofInt(int value) {
    return (gl, location) -> gl.glUniform1i(location, value);
  }

  static UniformBinder ofFloat(float value) {
    return (gl, location) -> gl.glUniform1f(location, value);
  }

  void bind(GL2 gl, int location);
}
