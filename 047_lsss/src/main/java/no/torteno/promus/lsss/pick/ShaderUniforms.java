/*
 * Carries the per-frame range and angle limits for ShadedBox's shader and uploads them by name,
 * together with the fixed uniforms that map positions.
 */
package no.torteno.promus.lsss.pick;

import no.torteno.tools.graphics.scene.ShaderProgram;

class ShaderUniforms {

    private final float minR;
    private final float maxR;
    private final float thetaScale;
    private final float thetaOffset;
    private final float phiScale;
    private final float phiOffset;
    private final float delta;

	ShaderUniforms(float minR, float maxR, float thetaScale, float thetaOffset,
                          float phiScale, float phiOffset, float delta) {
        this.minR = minR;
        this.maxR = maxR;
        this.thetaScale = thetaScale;
        this.thetaOffset = thetaOffset;
        this.phiScale = phiScale;
        this.phiOffset = phiOffset;
        this.delta = delta;
    }

	final void applyTo(ShaderProgram shader) {
        shader.setUniform("minR", minR);
        shader.setUniform("maxR", maxR);
        // The scales use maxR, so cube vertices map to range units; with xoffset 0.5, a vertex at
        // x = -1 gives xpos -0.5 * maxR.
        shader.setUniform("xscale", maxR); 
        shader.setUniform("xoffset", 1 / 2f);
        shader.setUniform("yscale", maxR);  
        shader.setUniform("yoffset", 0f);
        // cos(π/4) equals 1/√2, which matches the z scaling in drawShaded.
        shader.setUniform("zscale",  maxR * (float) Math.cos(Math.PI/4));
        shader.setUniform("zoffset", - 1 / 2f);
        shader.setUniform("thetaScale", thetaScale);
        shader.setUniform("thetaOffset", thetaOffset);
        shader.setUniform("phiScale", phiScale);
        shader.setUniform("phiOffset", phiOffset);
        shader.setUniform("delta", delta);
	}

}
