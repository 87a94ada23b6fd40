package no.torteno.tools.gl.shader;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.math.geometry.Vector3;

/**
 * A volume in the box from getMinCorner to its mirror image, drawn as polygons through the
 * shader: the volume texture on unit 0, the colour table on unit 1. Nothing is drawn once the
 * shader setup failed.
 */
public abstract class VolumeBase extends ShaderView {

    protected VolumeBase(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    protected void drawSelf(GL2 gl) {
        if (!failed) {
            drawContent(gl);
        }
    }

    @Override
    protected void drawContent(GL2 gl) {
        render(gl);
    }

    /**
     * Override to draw; the default draws nothing.
     */
    protected void render(GL2 gl) {
    }

    /**
     * The samplers are named as in the colormap shaders: data on unit 0, colormap on unit 1.
     */
    @Override
    protected void afterShaderLoad() {
        if (failed || shaderProgram == null) {
            return;
        }
        shaderProgram.setUniform("data", 0);
        shaderProgram.setUniform("colormap", 1);
        ready = true;
    }

    /**
     * Binds the textures and the shader. Texture coordinates run over twice the unit box, so the
     * texture matrix halves them.
     */
    protected void setupVolume(GL2 gl) {
        volumeTexture.bind(gl, GL.GL_TEXTURE0);
        colormapTexture.bind(gl, GL.GL_TEXTURE1);
        gl.glActiveTexture(GL.GL_TEXTURE0);
        gl.glMatrixMode(GL.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glScalef(0.5f, 0.5f, 0.5f);
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        if (shaderProgram != null) {
            shaderProgram.bind(gl);
        }
    }

    /**
     * Reverses setupVolume, leaving unit 0 active.
     */
    protected void teardownVolume(GL2 gl) {
        if (shaderProgram != null) {
            shaderProgram.unbind(gl);
        }
        gl.glActiveTexture(GL.GL_TEXTURE0);
        gl.glMatrixMode(GL.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        colormapTexture.unbind(gl, GL.GL_TEXTURE1);
        volumeTexture.unbind(gl, GL.GL_TEXTURE0);
    }

    protected void prepare(GL2 gl) {
        setupVolume(gl);
    }

    protected void restore(GL2 gl) {
        teardownVolume(gl);
    }

    /**
     * Draws polygons with texture coordinates measured from the min corner.
     */
    protected void drawPolygons(List<PointPath> polygons, GL2 gl) {
        drawPolygonsTextured(polygons, gl, Vector3.ORIGIN.subtract(getMinCorner()));
    }

    protected void drawSlices(List<PointPath> slices, GL2 gl) {
        drawPolygons(slices, gl);
    }

    /**
     * The distance of each corner along axis, measured from origin.
     */
    protected static float[] computeDepths(Vector3[] corners, Vector3 origin, Vector3 axis) {
        return projectCorners(corners, origin, axis);
    }

    /**
     * From this node's coordinates to the scene's, which are the eye coordinates of the view.
     */
    protected Vector3 toScene(Vector3 p) {
        return transformPoint(p);
    }

    protected Vector3 fromScene(Vector3 p) {
        return inverseTransformPoint(p);
    }

    /**
     * A point of this node in the space of the view's pick rays.
     */
    protected Vector3 projectPoint(Vector3 p) {
        return transformPoint(p);
    }

    /**
     * Inverse of projectPoint.
     */
    protected Vector3 unprojectPoint(Vector3 p) {
        return inverseTransformPoint(p);
    }

    /**
     * The point a view centres on this volume; the middle of the box.
     */
    public Vector3 getHome() {
        return Vector3.ORIGIN;
    }
}
