package no.torteno.tools.graphics;

import com.jogamp.opengl.GL2;

/**
 * Writes one captured value to a uniform location. The value is fixed when the binder is made.
 */
@FunctionalInterface
interface UniformBinder {

  static UniformBinder ofInt(int n) {
    return (gl, i) -> gl.glUniform1i(i, n);
  }

  static UniformBinder ofFloat(float f) {
    return (gl, i) -> gl.glUniform1f(i, f);
  }

  void bind(GL2 gl, int location);
}
