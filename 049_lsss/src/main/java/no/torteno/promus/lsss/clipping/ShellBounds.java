/*
 * Holds a spherical shell's radial and angular bounds plus an edge tolerance, and pushes them to a
 * shader.
 */
package no.torteno.promus.lsss.clipping;

import no.torteno.tools.gl.ShaderProgram;

record ShellBounds(float minR, float maxR, float minPhi, float maxPhi, float minTheta, float maxTheta, float delta) {
  /**
   * Uniforms are set by name, so these strings must match the declarations in the shell fragment
   * shader.
   */
  final void applyUniforms(ShaderProgram shader) {
    shader.setUniform("minR", this.minR);
    shader.setUniform("maxR", this.maxR);
    shader.setUniform("minPhi", this.minPhi);
    shader.setUniform("maxPhi", this.maxPhi);
    shader.setUniform("minTheta", this.minTheta);
    shader.setUniform("maxTheta", this.maxTheta);
    shader.setUniform("delta", this.delta);
  }
}
