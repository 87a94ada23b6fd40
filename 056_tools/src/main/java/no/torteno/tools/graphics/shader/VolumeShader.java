/*
 * Base for scene nodes that draw a volume texture through a colour table with a GLSL program.
 * collectResources builds the program from the stored sources and lets subclasses add texture
 * hooks. prepare sets both textures dirty for upload, and markDirty also invalidates the node. The
 * static helpers serve slicing subclasses: computeDistances gives corner distances for
 * PlaneSlicer, and drawPolygon emits the resulting polygon. update and draw do nothing here, so
 * this class alone draws nothing.
 */
package no.torteno.tools.graphics.shader;

import java.util.List;

import com.jogamp.opengl.GL2;

import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.graphics.ShaderProgram;
import no.torteno.tools.graphics.texture.ColormapTexture;
import no.torteno.tools.graphics.texture.VolumeTexture;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.render.scene.SceneNode;

/**
 * A scene node that draws a volume texture through a GLSL program and a colour table, built from the given
 * shader sources when the node's GL resources are made. Subclasses draw the volume's slices in {@link #draw}.
 */
public class VolumeShader extends SceneNode {

    /**
     * Built in collectResources; final, so no setter can replace it.
     */
    protected final ShaderProgram program = new ShaderProgram();
    /**
     * Replaced whole by setVolume and setColormap, not copied.
     */
    protected VolumeTexture volumeTexture = new VolumeTexture();
    protected ColormapTexture colormapTexture = new ColormapTexture();
    /** While set, nothing is drawn. */
    protected boolean hidden;
    private final String vertexSource;
    private final String fragmentSource;

    public VolumeShader(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    public ColormapTexture getColormap() {
        return colormapTexture;
    }

    public void setColormap(ColormapTexture colormap) {
        colormapTexture = colormap;
    }

    public void setVolume(VolumeTexture volume) {
        volumeTexture = volume;
    }

    /** Has both textures uploaded at the next draw. */
    public void prepare() {
        volumeTexture.setDirty(true);
        colormapTexture.setDirty(true);
    }

    /** The textures changed: they are uploaded again and the scene redrawn. */
    public void markDirty() {
        prepare();
        invalidate();
    }

    @Override
    public void collectResources(GL2 gl, List<GlResource> resources) {
        // The program comes first, then the textures' hooks, all into the same resource list.
        program.build(gl, resources, vertexSource, fragmentSource);
        collectTextureUnits(gl, resources);
    }

    /** Adds what the textures need when the node's GL resources are released. */
    protected void collectTextureUnits(GL2 gl, List<GlResource> textureUnits) {
    }

    /** A world direction or point in this node's coordinates. */
    protected Vector3 toModelSpace(Vector3 world) {
        return toLocal(world);
    }

    /** Each corner's distance from the origin along the (unit) normal. */
    protected static float[] computeDistances(Vector3[] corners, Vector3 origin, Vector3 normal) {
        float[] distances = new float[corners.length];
        for (int i = 0; i < corners.length; i++) {
            // Corner (1, 2, 3) with origin (0, 0, 1) and normal (0, 0, 1) gives 2; the normal must
            // be unit length for this to be a true distance.
            distances[i] = corners[i].subtract(origin).dot(normal);
        }
        return distances;
    }

    /** One polygon, each vertex with its position plus the offset as texture coordinate. */
    protected static void drawPolygon(List<Vector3> polygon, GL2 gl, Vector3 offset) {
        // GL_POLYGON expects the vertices in order round a convex polygon, which is how
        // PlaneSlicer.slice returns them.
        gl.glBegin(GL2.GL_POLYGON);
        for (Vector3 p : polygon) {
            // An offset of (0.5, 0.5, 0.5) maps a cube from -0.5 to 0.5 onto texture coordinates 0
            // to 1.
            Vector3 tex = p.add(offset);
            gl.glTexCoord3f(tex.x, tex.y, tex.z);
            gl.glVertex3f(p.x, p.y, p.z);
        }
        gl.glEnd();
    }

    @Override
    protected boolean update(GL2 gl) {
        return false;
    }

    @Override
    protected void draw(GL2 gl) {
    }
}
