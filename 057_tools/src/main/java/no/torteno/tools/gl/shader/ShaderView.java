package no.torteno.tools.gl.shader;

import com.jogamp.opengl.GL2;

import java.text.ParseException;
import java.util.List;
import java.util.logging.Level;

import no.torteno.tools.texture.FloatTexture3D;
import no.torteno.tools.texture.IntTexture1D;
import no.torteno.tools.logging.Log;
import no.torteno.tools.math.geometry.VectorUtils;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

/**
 * Base for shader-driven nodes. It keeps the shader sources, builds the program in initGl, and
 * records whether setup failed.
 */
public abstract class ShaderView extends VisibilityNode {
    protected FloatTexture3D volumeTexture = new FloatTexture3D();

    protected IntTexture1D colormapTexture = new IntTexture1D();

    protected boolean failed = false;
    protected boolean ready = false;
    @Nullable protected ShaderProgram shaderProgram;
    protected final String vertexSource;
    protected final String fragmentSource;

    protected ShaderView(String vertexShader, String fragmentShader) {
        this.vertexSource = vertexShader;
        this.fragmentSource = fragmentShader;
    }

    public void setVolumeTexture(FloatTexture3D tex) {
        this.volumeTexture = tex;
    }

    public FloatTexture3D getVolumeTexture() {
        return volumeTexture;
    }

    public void setColormapTexture(IntTexture1D tex) {
        this.colormapTexture = tex;
    }

    public IntTexture1D getColormapTexture() {
        return colormapTexture;
    }

    /**
     * @param corners Corners of the volume's bounding box
     * @param sliceOrigin Origin of the slice
     * @param sliceNormal Normal of the slice
     *
     * @return An array with the distances to the corners along the slice normal
     */
    public static float[] projectCorners(Vector3[] corners, Vector3 sliceOrigin, Vector3 sliceNormal) {
        // Only the first eight corners are read, so corners must hold at least eight points.
        return new float[]{
                  VectorUtils.dotWithDifference(corners[ 0 ], sliceOrigin, sliceNormal),
                  VectorUtils.dotWithDifference(corners[ 1 ], sliceOrigin, sliceNormal),
                  VectorUtils.dotWithDifference(corners[ 2 ], sliceOrigin, sliceNormal),
                  VectorUtils.dotWithDifference(corners[ 3 ], sliceOrigin, sliceNormal),
                  VectorUtils.dotWithDifference(corners[ 4 ], sliceOrigin, sliceNormal),
                  VectorUtils.dotWithDifference(corners[ 5 ], sliceOrigin, sliceNormal),
                  VectorUtils.dotWithDifference(corners[ 6 ], sliceOrigin, sliceNormal),
                  VectorUtils.dotWithDifference(corners[ 7 ], sliceOrigin, sliceNormal),
        };
    }

    /**
     * Override to draw object within the bounds of the volume.
     *
     * @param gl GL.
     */
    protected abstract void drawContent(GL2 gl);

    /**
     * Draw a sequence of polygons, assuming shader setup has already been run. Each element in
     * {@code paths} represents a polygon, given by a sequence of points.
     *
     * @param paths Polygons to draw.
     *
     * @param gl JOGL GL.
     */
    protected static void drawPolygonsTextured(List<PointPath> paths, GL2 gl, Vector3 offset) {
        // Each texture coordinate is its vertex plus offset. For example, vertex (-1, 0, 1) with
        // offset (1, 1, 1) gives texture coordinate (0, 1, 2).
        for (PointPath path : paths) {
            gl.glBegin(GL2.GL_POLYGON);
            for (Vector3 p : path.getPoints()) {
                Vector3 tex = p.add(offset);
                // The texture coordinate must be set before glVertex3f, because each vertex takes
                // the current texture coordinate.
                gl.glTexCoord3f(tex.x, tex.y, tex.z);
                gl.glVertex3f(p.x, p.y, p.z);
            }
            gl.glEnd();
        }
    }

    /**
     * Draw a sequence of polygons in wire mode, assuming shader setup has already been run. Each element in
     * {@code paths} represents a polygon, given by a sequence of points.
     *
     * @param paths Polygons to draw.
     *
     * @param gl Canvas to draw on.
     */
    protected static void drawWireframe(List<PointPath> paths, GL2 gl, Vector3 unused) {
        for (PointPath path : paths) {
            // GL_LINE_LOOP joins each point to the next and closes the outline back to the first.
            gl.glBegin(GL2.GL_LINE_LOOP);
            for (Vector3 p : path.getPoints()) {
                gl.glVertex3f(p.x, p.y, p.z);
            }
            gl.glEnd();
        }
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public void initGl(GL2 gl) {
        String versionString = gl.glGetString(GL2.GL_VERSION);
        // The major version is the text before the first dot. For example, "2.1 ..." gives 2.
        int majorVersion = Integer.parseInt(versionString.split("\\.")[ 0 ]);

        if (majorVersion < 2 && !failed) {
            Log.LOGGER.warning("Volume visualization requires at least OpenGL 2.0. Your version is " + versionString);
            failed = true;
            return;
        }

        shaderProgram = new ShaderProgram(gl);
        try {
            // On a parse error, shaderProgram stays assigned but failed is set to true.
            shaderProgram.buildFromVertexAndFragment(gl, vertexSource, fragmentSource);
        }
        catch (ParseException e) {
            Log.LOGGER.log(Level.WARNING, "Error parsing shader code. ", e);
            failed = true;
        }

        // This runs whether or not parsing failed, so overrides can see failed set to true in that
        // case.
        afterShaderLoad();
    }

    protected abstract void afterShaderLoad();

}
