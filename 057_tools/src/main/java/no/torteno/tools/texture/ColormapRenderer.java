/*
 * Draws 2D data through a fragment shader that looks values up in a colormap, with the data
 * texture on unit 0 and the colormap on unit 1 to match the sampler uniforms. init needs a current
 * GL context and must run before render. It checks the major GL version, builds the shader from a
 * bundled fragment source, sets the samplers and marks both textures dirty. A failed init is
 * remembered and turns later init and render calls into no-ops.
 */
package no.torteno.tools.texture;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.text.ParseException;
import java.util.logging.Level;

import no.torteno.tools.Resources;
import no.torteno.tools.region.GlCommand;
import no.torteno.tools.gl.shader.ShaderProgram;
import no.torteno.tools.logging.Log;

import org.jetbrains.annotations.Nullable;

/**
 * Render using a colormap.
 *
 */
public class ColormapRenderer {

    private final Texture2D<?> texture;
    private final IntTexture1D colormap;
    @Nullable
    private ShaderProgram shader;
    /**
     * Once set it is never cleared, so a failed renderer is not retried.
     */
    private boolean initFailed;

    public ColormapRenderer(Texture2D<?> texture, IntTexture1D colormap) {
        this.texture = texture;
        this.colormap = colormap;
    }

    public void init(GL2 gl) {
        if (initFailed) {
            return;
        }
        String version = gl.glGetString(GL2.GL_VERSION);
        // The major version is the text before the first dot, for example 2 from "2.1"; anything
        // below 2 disables the renderer.
        if (Integer.parseInt(version.split("\\.")[0]) < 2) {
            Log.warning("GPU programs requires at least OpenGL 2.0. Your version is " + version);
            initFailed = true;
            return;
        }
        shader = new ShaderProgram(gl);
        try {
            // The vertex source is empty; only the fragment source from the bundled resource is
            // given.
            shader.buildFromVertexAndFragment(gl, "", getShaderSource());
        } catch (ParseException ex) {
            Log.log(Level.WARNING, "Error parsing shader code", ex);
            initFailed = true;
            return;
        }
        bindSamplers();
        // Marking both dirty makes their next bind upload the data again into this context.
        texture.setDirty(true);
        colormap.setDirty(true);
    }

    public static String getShaderSource() {
        return Resources.readResourceText("no/torteno/tools/resources/jogl/texture/ColormapData2D.frag");
    }

    /**
     * The values are texture unit indices and must stay in step with GL_TEXTURE0 and GL_TEXTURE1
     * in bind.
     */
    private void bindSamplers() {
        if (shader == null) {
            return;
        }
        shader.setUniform("data", 0);
        shader.setUniform("colormap", 1);
    }

    /**
     * Undoes bind in reverse order: the colormap first, then the data, then the shader.
     */
    private void unbind(GL2 gl) {
        colormap.unbind(gl, GL.GL_TEXTURE1);
        texture.unbind(gl, GL.GL_TEXTURE0);
        if (shader != null) {
            shader.unbind(gl);
        }
    }

    private void bind(GL2 gl) {
        texture.bind(gl, GL.GL_TEXTURE0);
        colormap.bind(gl, GL.GL_TEXTURE1);
        if (shader != null) {
            shader.bind(gl);
        }
    }

    public void render(GL2 gl, GlCommand command) {
        if (initFailed) {
            return;
        }
        if (shader != null) {
            // Sends the unpadded data height on each render call.
            shader.setUniform("actualNy", texture.getHeight());
        }
        bind(gl);
        // The command issues its geometry while both textures and the shader are bound.
        command.draw(gl);
        unbind(gl);
    }

}
