/*
 * Renders the outline of a data source's sector shell: the volume between its minimum and maximum
 * range and between its phi and theta bounds. updateFromData derives those bounds and stores them
 * in a ShellShape that is applied to the shader each frame. It also rebuilds the vertex lists for
 * the inner and outer surfaces, the quads at both A bounds and the radial fans at both B bounds.
 * initGl must run with a GL context first; render draws nothing until both the shader and the
 * shape exist. The fragment shader keeps only fragments inside the shell that lie near at least
 * two bounding surfaces, so the filled geometry shows as edge lines.
 */
package no.torteno.promus.lsss.pick;

import com.jogamp.opengl.GL2;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import no.torteno.korona.data.source.DataSource;
import no.torteno.korona.data.util.RangeUtil;
import no.torteno.promus.model.SectorBounds;
import no.torteno.promus.model.SectorGeometry;
import no.torteno.tools.Formatter;
import no.torteno.tools.gl.GlUtil;
import no.torteno.tools.gl.scene.SceneNode;
import no.torteno.tools.gl.scene.ShaderProgram;
import no.torteno.tools.logging.Logs;
import no.torteno.tools.math.SphericalCoordinates;
import no.torteno.tools.math.vector.Position;

import org.jetbrains.annotations.Nullable;

/**
 * Draws the outline of the current sector shell with a shader that only keeps
 * fragments close to its bounding surfaces
 */
@SuppressWarnings("OverloadedVarargsMethod")
public class ShellOverlay extends SceneNode {
    /**
     * Blue by default; read only by colorText, which bakes it into the fragment shader source when
     * initGl compiles it.
     */
    private final Position color;
    /**
     * Four points each, one quad at startA and one at endA, spanning minR to 1.5 × maxR across
     * both B bounds.
     */
    private List<Position> nearPlanePoints = new ArrayList<>();
    private List<Position> farPlanePoints = new ArrayList<>();
    /**
     * Triangle strips over the inner (minR) and outer (maxR) surfaces, one strip per step in B.
     */
    private List<List<Position>> nearStrips = new ArrayList<>();
    private List<List<Position>> farStrips = new ArrayList<>();
    /**
     * Radial line endpoints from the origin to maxR at startB and endB, stepped by one degree in
     * A.
     */
    private List<Position> nearEdges = new ArrayList<>();
    private List<Position> farEdges = new ArrayList<>();

    /**
     * Null until initGl runs.
     */
    @Nullable
    private ShaderProgram shader;
    private final static float unitScale = 1.0f;
    @Nullable
    private ShellShape shape;

    ShellOverlay() {
        this.color = new Position(0f, 0f, 1f);
    }

    public void initGl(GL2 gl) {
        this.shader = new ShaderProgram(gl);
        try {
            this.shader.compile(gl, vertexShaderSource(), fragmentShaderSource());
        } catch (ParseException e1) {
            Logs.LOGGER.log(Level.WARNING, "Error parsing shader code. ", e1);
        }
    }

    public void updateFromData(DataSource data) {
        // B is taken from the phi bounds and A from the theta bounds.
        SectorBounds bounds = SectorGeometry.bounds(data);
        float minR = RangeUtil.minRange(data);
        float maxR = RangeUtil.maxRange(data);
        float startB = (float) bounds.minPhi;
        float endB = (float) bounds.maxPhi;
        float startA = (float) bounds.minTheta;
        float endA = (float) bounds.maxTheta;
        // The shape is rebuilt along with all vertex lists, so each call replaces the previous
        // shell entirely.
        this.shape = new ShellShape(minR, maxR, startB, endB, startA, endA, unitScale);

        buildPlanePoints(startA, endA, startB, endB, minR, maxR);
        buildStrips(startA, endA, startB, endB, minR, maxR);
        buildEdges(startA, endA, startB, endB, maxR);
    }

    private String colorText() {
        return color.x + ", " + color.y + ", " + color.z;
    }

    @SuppressWarnings("MethodCanBeVariableArityMethod")
    private void buildPlanePoints(float startA, float endA, float startB, float endB, float minR, float maxR) {
        List<Position> nearPoints = new ArrayList<>();
        nearPoints.add(SphericalCoordinates.toCartesian(minR, startA, startB));
        // The 1.5 factor lets each quad overshoot the outer surface; the shader discards fragments
        // beyond maxR, so the visible edge stops at the shell.
        nearPoints.add(SphericalCoordinates.toCartesian(maxR * 1.5, startA, startB));
        nearPoints.add(SphericalCoordinates.toCartesian(minR, startA, endB));
        // The order min/max at startB, then min/max at endB, forms two triangles as a strip.
        nearPoints.add(SphericalCoordinates.toCartesian(maxR * 1.5, startA, endB));

        List<Position> farPoints = new ArrayList<>();
        farPoints.add(SphericalCoordinates.toCartesian(minR, endA, startB));
        farPoints.add(SphericalCoordinates.toCartesian(maxR * 1.5, endA, startB));
        farPoints.add(SphericalCoordinates.toCartesian(minR, endA, endB));
        farPoints.add(SphericalCoordinates.toCartesian(maxR * 1.5, endA, endB));

        this.nearPlanePoints = nearPoints;
        this.farPlanePoints = farPoints;
    }

    /**
     * Builds triangle strips over the inner and outer shell surfaces
     */
    @SuppressWarnings("OverloadedVarargsMethod")
    private void buildStrips(float startA, float endA, float startB, float endB, float minR, float maxR) {
        double deltaA = Math.toRadians(5);
        double deltaB = Math.toRadians(5);

        List<List<Position>> nearStrips = new ArrayList<>();
        List<List<Position>> farStrips = new ArrayList<>();

        float b;
        // The half-step slack decides whether a final partial strip is made: bounds 0° to 12° give
        // strips at 0°, 5° and 10°. The last one reaches 15°, past endB, and the shader discards
        // that part.
        for (float currentB = startB; currentB < endB + deltaB / 2; currentB = (float) (b + deltaB)) {
            b = Formatter.clamp(currentB, startB, endB);
            List<Position> nearPoints = new ArrayList<>();
            List<Position> farPoints = new ArrayList<>();
            float a;
            // The last A value is clamped to endA, so bounds 0° to 12° step through 0°, 5°, 10°
            // and then a clamped 12°.
            for (float currentA = startA; currentA < endA + deltaA; currentA = (float) (a + deltaA)) {
                a = Formatter.clamp(currentA, startA, endA);

                // Each A value adds a pair at b and b + deltaB, the zigzag order a triangle strip
                // needs.
                nearPoints.add(SphericalCoordinates.toCartesian(minR, a, b));
                nearPoints.add(SphericalCoordinates.toCartesian(minR, a, b + deltaB));
                farPoints.add(SphericalCoordinates.toCartesian(maxR, a, b));
                farPoints.add(SphericalCoordinates.toCartesian(maxR, a, b + deltaB));
            }
            nearStrips.add(nearPoints);
            farStrips.add(farPoints);
        }
        this.nearStrips = nearStrips;
        this.farStrips = farStrips;
    }

    @SuppressWarnings("OverloadedVarargsMethod")
    private void buildEdges(float startA, float endA, float startB, float endB, float maxR) {
        double deltaA = Math.toRadians(1.0);
        List<Position> nearEdges = new ArrayList<>();
        List<Position> farEdges = new ArrayList<>();
        // Each step adds a line from the origin to maxR; drawn as a strip, consecutive lines fill
        // a fan that the shader trims to the shell.
        for (float currentAlpha = startA; currentAlpha <= endA; currentAlpha += deltaA) {
            nearEdges.add(SphericalCoordinates.toCartesian(0.0, currentAlpha, startB));
            nearEdges.add(SphericalCoordinates.toCartesian(maxR, currentAlpha, startB));
            farEdges.add(SphericalCoordinates.toCartesian(0.0, currentAlpha, endB));
            farEdges.add(SphericalCoordinates.toCartesian(maxR, currentAlpha, endB));
        }
        this.nearEdges = nearEdges;
        this.farEdges = farEdges;
    }

    private static String vertexShaderSource() {
        // Passes the untransformed vertex position on, so the fragment shader tests the shell
        // bounds in data coordinates rather than screen space.
        return "varying float xpos; \n" +
                "varying float ypos; \n" +
                "varying float zpos; \n" +
                "void main(void) \n" +
                "{ \n" +
                "  xpos = gl_Vertex.x; \n" +
                "  ypos = gl_Vertex.y; \n" +
                "  zpos = gl_Vertex.z; \n" +
                " gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex; \n" +
                "} \n";
    }

    private String fragmentShaderSource() {
        // Discards fragments outside the radius, phi and theta bounds, with eps tolerance on the
        // angles. It then counts how many of the six bounding surfaces lie within delta. A count
        // under two means the fragment sits inside a face rather than on an edge. A fragment on
        // the inner surface near the minTheta plane counts two and is kept. Since atan returns
        // -π..π, theta bounds outside that range are never met.
        return "uniform float minR; \n" +
                "uniform float maxR; \n" +
                "uniform float minPhi; \n" +
                "uniform float maxPhi; \n" +
                "uniform float minTheta; \n" +
                "uniform float maxTheta; \n" +
                "uniform float delta; \n" +
                "varying float xpos; \n" +
                "varying float ypos; \n" +
                "varying float zpos; \n" +
                "const float eps = 0.001; \n" +
                "void main(void) \n" +
                "{ \n" +
                "   vec3 xyz = vec3(xpos, ypos, zpos); \n" +
                "   float rad = length(xyz);  \n" +
                "   if (rad < minR || rad > maxR) discard;  \n" +
                "   float phi = acos(xyz.z / rad);  \n" +
                "   if (phi < minPhi - eps || phi > maxPhi + eps) discard;  \n" +
                "   float theta = atan(xyz.y, xyz.x);  \n" +
                "   if (theta < minTheta - eps || theta > maxTheta + eps) discard;  \n" +
                "   int pass = int(distance(xyz, vec3(minR * sin(phi) * cos(theta), minR * sin(phi) * sin(theta), minR * cos(phi))) < delta); \n" +
                "    pass += int(distance(xyz, vec3(maxR * sin(phi) * cos(theta), maxR * sin(phi) * sin(theta), maxR * cos(phi))) < delta); \n" +
                "    pass += int(distance(xyz, vec3(rad * sin(phi) * cos(minTheta), rad * sin(phi) * sin(minTheta), rad * cos(phi))) < delta); \n" +
                "    pass += int(distance(xyz, vec3(rad * sin(phi) * cos(maxTheta), rad * sin(phi) * sin(maxTheta), rad * cos(phi))) < delta); \n" +
                "    pass += int(distance(xyz, vec3(rad * sin(minPhi) * cos(theta), rad * sin(minPhi) * sin(theta), rad * cos(minPhi))) < delta); \n" +
                "    pass += int(distance(xyz, vec3(rad * sin(maxPhi) * cos(theta), rad * sin(maxPhi) * sin(theta), rad * cos(maxPhi))) < delta); \n" +
                "    if (pass <= 1) discard; \n" +
                "   gl_FragColor = vec4(" + colorText() + ", 1); \n" +
                "} \n";
    }

    /**
     * Both surface sets use the same shader; the discard rule leaves only their edge bands
     * visible.
     */
    private void drawStrips(GL2 gl) {
        for (List<Position> nearStrip : nearStrips) {
            gl.glBegin(GL2.GL_TRIANGLE_STRIP);
            GlUtil.vertices(gl, nearStrip);
            gl.glEnd();
        }

        for (List<Position> farStrip : farStrips) {
            gl.glBegin(GL2.GL_TRIANGLE_STRIP);
            GlUtil.vertices(gl, farStrip);
            gl.glEnd();
        }
    }

    /**
     * Each list is drawn as a filled triangle strip; edges appear only through the shader's
     * discard.
     */
    private static void drawLinePairs(GL2 gl, List<Position> near, List<Position> far) {
        gl.glBegin(GL2.GL_TRIANGLE_STRIP);
        GlUtil.vertices(gl, near);
        gl.glEnd();

        gl.glBegin(GL2.GL_TRIANGLE_STRIP);
        GlUtil.vertices(gl, far);
        gl.glEnd();
    }

    private void drawNearEdges(GL2 gl) {
        // Draws the two A-bound quads built by buildPlanePoints.
        drawLinePairs(gl, nearPlanePoints, farPlanePoints);
    }

    private void drawFarEdges(GL2 gl) {
        // Draws the two radial fans built by buildEdges.
        drawLinePairs(gl, nearEdges, farEdges);
    }

    @Override
    protected void render(GL2 gl) {
        if (this.shape == null) {
            return;
        }
        if (this.shader == null) {
            return;
        }
        // Applied every frame so the shader sees the shape from the latest updateFromData.
        this.shape.applyTo(this.shader);
        this.shader.bind(gl);

        drawStrips(gl);

        drawNearEdges(gl);

        drawFarEdges(gl);

        // Unbinds so the program does not apply to whatever draws after this node.
        this.shader.unbind(gl);
    }
}
