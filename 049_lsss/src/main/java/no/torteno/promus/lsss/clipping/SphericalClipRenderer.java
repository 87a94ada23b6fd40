/*
 * Draws a clipped cube as a scene node and uses a shader to colour only fragments lying just
 * outside a spherical sector. The sector is given by a ping's depth range and its theta/phi
 * window. The constructor assembles both shader sources and collectResources compiles them.
 * updateFromRegion and setClipBounds replace the sector parameters and the clip values, and draw
 * pushes the parameters as uniforms and emits the clipped cube's polygons. Until updateFromRegion
 * is called, every parameter, delta included, is zero.
 */
package no.torteno.promus.lsss.clipping;

import com.jogamp.opengl.GL2;
import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.core.sector.SectorWindow;
import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.gl.ShaderProgram;
import no.torteno.tools.graphics.geometry.ClippedCube;
import no.torteno.tools.graphics.geometry.Polygon3D;
import no.torteno.tools.graphics.geometry.VolumeGrid;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.render.scene.SceneNode;

import java.util.List;

public final class SphericalClipRenderer extends SceneNode {

    private final VolumeGrid grid;
    private final ShaderProgram shader = new ShaderProgram();
    private final String vertexSource;
    private final String fragmentSource;

    private static final float unitScale = 1.0F;
    /**
     * These are the corners of the cube spanning -1 to 1 on each axis, which setClipBounds and
     * draw both use as the reference shape.
     */
    private final Vector3[] cubeVertices = new Vector3[]{
            new Vector3(-unitScale, -unitScale, -unitScale),
            new Vector3(unitScale, -unitScale, -unitScale),
            new Vector3(unitScale, -unitScale, unitScale),
            new Vector3(-unitScale, -unitScale, unitScale),
            new Vector3(-unitScale, unitScale, -unitScale),
            new Vector3(unitScale, unitScale, -unitScale),
            new Vector3(unitScale, unitScale, unitScale),
            new Vector3(-unitScale, unitScale, unitScale)
    };
    private float[] clipBounds = new float[]{-1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F};

    /**
     * This is the distance from the clamped sector point beyond which a fragment is discarded, in
     * the units the shader works in.
     */
    private static final float defaultDelta = 12.0F;
    private ClipParams params = new ClipParams(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);

    public SphericalClipRenderer(VolumeGrid grid, boolean useCustomFragment, String fragmentShaderCode, String colorCode) {
        this.grid = grid;
        this.vertexSource = buildVertexShader();
        this.fragmentSource = buildFragmentShader(useCustomFragment, fragmentShaderCode, colorCode);
    }

    public void updateFromRegion(Ping region) {
        SectorWindow window = SectorWindow.of(region);
        // The ranges the ping's channels cover.
        float minR = region.getDepthRange().lower.floatValue();
        float maxR = region.getDepthRange().upper.floatValue();
        float phiMin = (float) window.getPhiMin();
        float phiMax = (float) window.getPhiMax();
        float thetaMin = (float) window.getThetaMin();
        float thetaMax = (float) window.getThetaMax();
        // Each window becomes an offset plus a span, so the shader clamps to [min, min + span].
        // Theta from -1.0 to 0.5 gives scale 1.5 and offset -1.0.
        params = new ClipParams(
                minR,
                maxR,
                thetaMax - thetaMin,
                thetaMin,
                phiMax - phiMin,
                phiMin,
                defaultDelta
        );
    }

    private static String buildVertexShader() {
        // Adding the offsets and scaling per axis turns each vertex into the coordinates the
        // fragment stage measures radius and angles in, while gl_Position still uses the plain
        // vertex.
        return "uniform float xscale;\n"
                + "uniform float xoffset;\n"
                + "uniform float yscale;\n"
                + "uniform float yoffset;\n"
                + "uniform float zscale;\n"
                + "uniform float zoffset;\n"
                + "\n"
                + "varying float xpos;\n"
                + "varying float ypos;\n"
                + "varying float zpos;\n"
                + "\n"
                + "void main(void)\n"
                + "{\n"
                + "  xpos = (gl_Vertex.x + xoffset) * xscale;\n"
                + "  ypos = (gl_Vertex.y + yoffset) * yscale;\n"
                + "  zpos = (gl_Vertex.z + zoffset) * zscale;\n"
                + "  gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;\n"
                + "}\n";
    }

    // Fragments farther than delta from the nearest point of the spherical sector are discarded.
    private static String buildFragmentShader(boolean useCustomFragment, String fragmentShaderCode, String colorCode) {
        StringBuilder builder = new StringBuilder();
        // Inside the sector every clamp leaves the point unchanged, so diff is 0. A point 5 units
        // past maxR along its own ray gets diff 5.
        builder.append("uniform float xscale;\n"
                + "uniform float yscale;\n"
                + "uniform float zscale;\n"
                + "uniform float minR;\n"
                + "uniform float maxR;\n"
                + "uniform float thetaScale;\n"
                + "uniform float thetaOffset;\n"
                + "uniform float phiScale;\n"
                + "uniform float phiOffset;\n"
                + "uniform float delta;\n"
                + "\n"
                + "varying float xpos;\n"
                + "varying float ypos;\n"
                + "varying float zpos;\n"
                + "\n"
                + "void main(void)\n"
                + "{\n"
                + "   vec3 xyz = vec3(xpos, ypos, zpos);\n"
                + "   float rad = length(xyz);\n"
                + "   float radClamped = clamp(rad, minR, maxR);\n"
                + "\n"
                + "   float phi = acos(xyz.z / rad);\n"
                + "   float phiClamped = clamp(phi, phiOffset, phiOffset + phiScale);\n"
                + "\n"
                + "   float theta = atan(xyz.y, xyz.x);\n"
                + "   float thetaClamped = clamp(theta, thetaOffset, thetaOffset + thetaScale);\n"
                + "\n"
                + "   vec3 clampedxyz = vec3(radClamped * sin(phiClamped) * cos(thetaClamped), radClamped * sin(phiClamped) * sin(thetaClamped), radClamped * cos(phiClamped));\n"
                + "\n"
                + "   float diff = distance(clampedxyz, xyz);\n");
        // Custom code is spliced into main after diff is computed, so it can use xyz, diff and the
        // clamped values; only the outer delta test follows it.
        if (useCustomFragment) {
            builder.append(fragmentShaderCode);
            builder.append("   if (diff > delta) discard;\n");
        } else {
            // The default branch also drops fragments within 0.1 of the sector. This removes
            // everything inside it and leaves a shell between 0.1 and delta around it.
            builder.append("   if (diff > delta || diff <= 0.1) discard;\n");
        }
        // colorCode becomes the rgb part of a vec4, so it must be GLSL for a vec3 or for three
        // comma-separated components.
        builder.append("   gl_FragColor = vec4(").append(colorCode).append(", 1.0);\n}\n");
        return builder.toString();
    }

    /**
     * This call only compiles the shader. Drawing happens in draw.
     */
    @Override
    public void collectResources(GL2 gl, List<GlResource> layers) {
        shader.init(gl, layers, vertexSource, fragmentSource);
    }

    @Override
    protected boolean update(GL2 gl) {
        return false;
    }

    @Override
    protected void draw(GL2 gl) {
        params.applyUniforms(shader);
        // The matrix push and pop confine the scale and translate to this node.
        gl.glPushMatrix();
        float scale = grid.getScale();
        // Dividing z by √2 and translating by (0.5, 0, -0.5) mirrors the zscale and offset
        // uniforms set in ClipParams.
        gl.glScalef(scale, scale, scale / (float) Math.sqrt(2.0));
        gl.glTranslatef(0.5F, 0.0F, -0.5F);
        // The clipped cube is rebuilt each frame from the current clipBounds, so a setClipBounds
        // call shows on the next draw.
        ClippedCube cells = new ClippedCube(0.0F, cubeVertices, clipBounds);
        shader.use(gl);
        for (Polygon3D cell : cells.getPolygons()) {
            gl.glBegin(GL2.GL_POLYGON);
            for (Vector3 vertex : cell.getVertices()) {
                gl.glVertex3f(vertex.getX(), vertex.getY(), vertex.getZ());
            }
            gl.glEnd();
        }
        shader.unuse(gl);
        gl.glPopMatrix();
    }

    public void setClipBounds(Vector3 min, Vector3 max) {
        // VolumeGrid.clipValues works from the same cube corners that draw passes to ClippedCube.
        clipBounds = VolumeGrid.clipValues(cubeVertices, min, max);
    }
}
