/*
 * Carries the sector's range limits, angular windows and a discard distance, and loads them as
 * shader uniforms before each draw.
 */
package no.torteno.promus.lsss.clipping;

import no.torteno.tools.gl.ShaderProgram;

record ClipParams(float minR, float maxR, float thetaScale, float thetaOffset,
                         float phiScale, float phiOffset, float delta) {

    final void applyUniforms(ShaderProgram shader) {
        shader.setUniform("minR", minR);
        shader.setUniform("maxR", maxR);
        // The x and y scales are maxR and the z scale is maxR·cos(π/4), about 0.707·maxR. With
        // offsets 0.5, 0 and -0.5, these match the translate and the 1/√2 z scale in
        // SphericalClipRenderer.draw.
        shader.setUniform("xscale", maxR);
        shader.setUniform("xoffset", 0.5F);
        shader.setUniform("yscale", maxR);
        shader.setUniform("yoffset", 0.0F);
        shader.setUniform("zscale", maxR * (float) Math.cos(Math.PI / 4));
        shader.setUniform("zoffset", -0.5F);
        shader.setUniform("thetaScale", thetaScale);
        shader.setUniform("thetaOffset", thetaOffset);
        shader.setUniform("phiScale", phiScale);
        shader.setUniform("phiOffset", phiOffset);
        shader.setUniform("delta", delta);
    }

}
