package no.torteno.prombe.lsss.layer;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.graphics.GlUtil;
import no.torteno.tools.gl.VertexBuffer;
import no.torteno.tools.render.scene.SceneNode;

/**
 * Draws the bottom surface as one lit triangle strip: the owner's color is the material, lit by the
 * fixed ambient light placed at the highlight point.
 */
final class BottomRenderer extends SceneNode {

    private static final float[] ambient = new float[]{0.8f, 0.8f, 0.8f, 1.0f};
    private static final float[] highlight = new float[]{0.9f, 0.9f, 0.4f, 1.0f};

    private final BottomBlock owner;

    BottomRenderer(BottomBlock owner) {
        this.owner = owner;
    }

    @Override
    public void collectResources(GL2 gl, List<GlResource> resources) {
        owner.getGeometry().init(gl, resources);
    }

    @Override
    protected boolean update(GL2 gl) {
        // Drawn in the draw pass.
        return false;
    }

    @Override
    protected void draw(GL2 gl) {
        float[] colors = owner.getColor();
        VertexBuffer geometry = owner.getGeometry();
        GlUtil.setupLighting(gl, ambient, highlight, colors);
        geometry.bind(gl);
        geometry.draw(gl, GL2.GL_TRIANGLE_STRIP);
        geometry.unbind(gl);
        // Lighting is switched off again so later renderers draw unlit.
        GlUtil.disableLighting(gl);
    }
}
