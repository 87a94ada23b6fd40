/*
 * Builds and draws the outline surfaces of a fan-shaped volume bounded by range, depth, beam angle
 * phi and fan angle theta, as triangle strips whose fragments a generated GLSL shader discards
 * outside the clip limits. initShaders compiles one program for each surface set, each with its
 * own clip axes and color. buildGrids derives the limits from the echo configuration and grid
 * config, stores them as uniforms and rebuilds the vertex lists. render draws every set from the
 * lists last built. The lists start empty, so rendering before the first build draws nothing.
 */
package no.torteno.promus.lsss.clipping;

import com.jogamp.opengl.GL2;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import no.torteno.korona.data.echo.EchoData;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.lsss.config.PromusGridConf;
import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.gl.ShaderProgram;
import no.torteno.tools.math.Geometry;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

final class ShellGrid {

    /**
     * Largest distance a fragment may lie from its theta-clamped point before it is discarded, in
     * vertex units. It is sent as the delta uniform to all four programs.
     */
    private static final float deltaStep = 0.1f;

    /**
     * Blue: the color of the depth caps, which are clipped by range, theta and phi.
     */
    private final Vector3 rangeThetaPhiColor = new Vector3(0f, 0f, 1f);

    /**
     * Cyan: the color of the two theta side faces.
     */
    private final Vector3 depthRangePhiColor = new Vector3(0f, 1f, 1f);
    /**
     * delta range depth
     */
    private final Vector3 depthRangeColor = new Vector3(1f, 1f, 0f);

    /**
     * Yellow-green: the color of the inner and outer range rings.
     */
    private final Vector3 depthPhiColor = new Vector3(0.5f, 1f, 0f);

    /**
     * Each program is compiled in initShaders and gets its limits from the matching build method.
     */
    private final ShaderProgram rangeThetaPhiMesh = new ShaderProgram();
    private final ShaderProgram depthRangePhiMesh = new ShaderProgram();
    private final ShaderProgram depthRangeMesh = new ShaderProgram();
    private final ShaderProgram depthPhiMesh = new ShaderProgram();

    /**
     * Four corners of each cap square, ordered (+,+), (-,+), (+,-), (-,-) so that one triangle
     * strip covers the square.
     */
    private List<Vector3> lowerCorners = List.of();
    private List<Vector3> upperCorners = List.of();

    /**
     * Four vertices for each theta side face, from minRange to 1.5 times maxRange and between the
     * widened phi limits.
     */
    private List<GridVertex> thetaMinVertices = List.of();
    private List<GridVertex> thetaMaxVertices = List.of();

    /**
     * Two vertices for each one-degree theta step, from range 0 to maxRange, on the lower and
     * upper phi cone.
     */
    private List<GridVertex> phiMinVertices = List.of();
    private List<GridVertex> phiMaxVertices = List.of();

    /**
     * One strip for each five-degree phi band, on the minRange sphere (inner) and the maxRange
     * sphere (outer).
     */
    private List<List<GridVertex>> innerRings = List.of();
    private List<List<GridVertex>> outerRings = List.of();

    /**
     * Float concatenation always yields GLSL float literals, for example 0f gives "0.0".
     */
    private static String formatPoint(Vector3 point) {
        return point.getX() + ", " + point.getY() + ", " + point.getZ();
    }

    /**
     * Recomputes all four meshes and their clip uniforms. When the data has no EchoConfiguration it
     * returns without change, so the previous grids stay in place.
     */
    void buildGrids(EchoData data, PromusGridConf config, Transform transform) {
        // Only the cap corners use the inverse; the other surfaces use transform itself, for
        // depthAt.
        Transform inverseTransform = transform.invert();

        EchoConfiguration echoData = data.getMetadata().get(EchoConfiguration.class);
        if (echoData == null) return;
        // The fan is centred on theta 0, so a fan width of 1.2 gives limits of -0.6 and 0.6.
        double minTheta = -0.5 * echoData.getFanWidth();
        double maxTheta = 0.5 * echoData.getFanWidth();

        float deltaRad = echoData.getBeamWidth();
        int numberOfDivisions = Math.max((int)config.fanLimit.toRange().lo, 1);

        // Beam index is (limit - 1) * beamStep + 1. A limit of 1 asks for beam 1, and with
        // beamStep 2 a limit of 10 asks for beam 19. The high end of fanLimit sets minPhi, and the
        // low end (at least 1) sets maxPhi.
        double minPhi = echoData.getBeamAngle(((int)config.fanLimit.toRange().hi - 1) * echoData.getBeamStep() + 1);
        double maxPhi = echoData.getBeamAngle((numberOfDivisions - 1) * echoData.getBeamStep() + 1);
        // Widening by half a beam width makes the limits cover the edge beams' full width, not
        // just their centres. A width of 0.02 moves a minPhi of 0.5 to 0.49.
        double minModPhi = minPhi - deltaRad * 0.5;
        double maxModPhi = maxPhi + deltaRad * 0.5;

        float minRange = config.rangeLimit.toRange().lo;
        float maxRange = config.rangeLimit.toRange().hi;

        // Each builder writes only its own program's uniforms and its own vertex lists, so the
        // order of these calls does not affect the result.
        buildBoundaryPoints(config, inverseTransform, (float) minTheta, (float) maxTheta, (float) minModPhi, (float) maxModPhi, minRange, maxRange);
        buildRadialEdges(config, transform, (float) minTheta, (float) maxTheta, (float) minModPhi, (float) maxModPhi, minRange, maxRange);
        buildArcEdges(config, transform, (float) minTheta, (float) maxTheta, (float) minModPhi, (float) maxModPhi, minRange, maxRange);
        buildGridRings(config, transform, (float) minTheta, (float) maxTheta, (float) minModPhi, (float) maxModPhi, minRange, maxRange);
    }

    /**
     * Caps span plus and minus maxRange in x and y, which encloses every point within maxRange, at
     * the lower or upper depth limit. The corners are mapped through the transform passed in,
     * which buildGrids gives as its inverse. The shader then cuts the squares down to the range,
     * theta and phi limits. This program has no depth uniforms.
     */
    private void buildBoundaryPoints(PromusGridConf config, Transform transform, float minTheta, float maxTheta, float minModPhi, float maxModPhi, float minRange, float maxRange) {
        rangeThetaPhiMesh.setUniform("minR", minRange);
        rangeThetaPhiMesh.setUniform("maxR", maxRange);
        rangeThetaPhiMesh.setUniform("minTheta", minTheta);
        rangeThetaPhiMesh.setUniform("maxTheta", maxTheta);
        rangeThetaPhiMesh.setUniform("minPhi", minModPhi);
        rangeThetaPhiMesh.setUniform("maxPhi", maxModPhi);
        rangeThetaPhiMesh.setUniform("delta", deltaStep);
        lowerCorners = List.of(
            transform.transformPoint(new Vector3(maxRange, maxRange, config.depthLimit.toRange().lo)),
            transform.transformPoint(new Vector3(-maxRange, maxRange, config.depthLimit.toRange().lo)),
            transform.transformPoint(new Vector3(maxRange, -maxRange, config.depthLimit.toRange().lo)),
            transform.transformPoint(new Vector3(-maxRange, -maxRange, config.depthLimit.toRange().lo))
        );
        upperCorners = List.of(
            transform.transformPoint(new Vector3(maxRange, maxRange, config.depthLimit.toRange().hi)),
            transform.transformPoint(new Vector3(-maxRange, maxRange, config.depthLimit.toRange().hi)),
            transform.transformPoint(new Vector3(maxRange, -maxRange, config.depthLimit.toRange().hi)),
            transform.transformPoint(new Vector3(-maxRange, -maxRange, config.depthLimit.toRange().hi))
        );
    }

    /**
     * Vertices in each face are ordered (minRange, minPhi), (1.5 maxRange, minPhi), (minRange,
     * maxPhi), (1.5 maxRange, maxPhi), so one strip covers the quad. The outer edge overshoots,
     * and the shader's range test trims it back to maxRange. The depth test compares against the
     * depthAt value stored in each vertex.
     */
    private void buildRadialEdges(PromusGridConf config, Transform transform, float minTheta, float maxTheta, float minModPhi, float maxModPhi, float minRange, float maxRange) {
        depthRangePhiMesh.setUniform("minR", minRange);
        depthRangePhiMesh.setUniform("maxR", maxRange);
        depthRangePhiMesh.setUniform("minDepth", config.depthLimit.toRange().lo);
        depthRangePhiMesh.setUniform("maxDepth", config.depthLimit.toRange().hi);
        depthRangePhiMesh.setUniform("minPhi", minModPhi);
        depthRangePhiMesh.setUniform("maxPhi", maxModPhi);
        depthRangePhiMesh.setUniform("delta", deltaStep);

        List<GridVertex> minThetaVertices = new ArrayList<>();
        Vector3 simVertex1 = Geometry.sphericalToVector3(minRange, minTheta, minModPhi);
        minThetaVertices.add(new GridVertex(simVertex1, transform.depthAt(simVertex1)));
        Vector3 simVertex2 = Geometry.sphericalToVector3(maxRange * 1.5, minTheta, minModPhi);
        minThetaVertices.add(new GridVertex(simVertex2, transform.depthAt(simVertex2)));
        Vector3 simVertex3 = Geometry.sphericalToVector3(minRange, minTheta, maxModPhi);
        minThetaVertices.add(new GridVertex(simVertex3, transform.depthAt(simVertex3)));
        Vector3 simVertex4 = Geometry.sphericalToVector3(maxRange * 1.5, minTheta, maxModPhi);
        minThetaVertices.add(new GridVertex(simVertex4, transform.depthAt(simVertex4)));

        List<GridVertex> maxThetaSimVtx = new ArrayList<>();
        Vector3 simVertex5 = Geometry.sphericalToVector3(minRange, maxTheta, minModPhi);
        maxThetaSimVtx.add(new GridVertex(simVertex5, transform.depthAt(simVertex5)));
        Vector3 simVertex6 = Geometry.sphericalToVector3(maxRange * 1.5, maxTheta, minModPhi);
        maxThetaSimVtx.add(new GridVertex(simVertex6, transform.depthAt(simVertex6)));
        Vector3 simVertex7 = Geometry.sphericalToVector3(minRange, maxTheta, maxModPhi);
        maxThetaSimVtx.add(new GridVertex(simVertex7, transform.depthAt(simVertex7)));
        Vector3 simVertex8 = Geometry.sphericalToVector3(maxRange * 1.5, maxTheta, maxModPhi);
        maxThetaSimVtx.add(new GridVertex(simVertex8, transform.depthAt(simVertex8)));

        thetaMinVertices = minThetaVertices;
        thetaMaxVertices = maxThetaSimVtx;
    }

    /**
     * Each theta step adds a spoke from range 0 to maxRange on both phi cones, and consecutive
     * spokes form the strip. The loop stops at the last step that does not pass maxTheta, so with
     * limits of ±0.2 rad the last spoke is near 0.184. Range and depth are clipped in the shader.
     */
    private void buildArcEdges(PromusGridConf config, Transform transform, float minTheta, float maxTheta, float minModPhi, float maxModPhi, float minRange, float maxRange) {
        depthRangeMesh.setUniform("minR", minRange);
        depthRangeMesh.setUniform("maxR", maxRange);
        depthRangeMesh.setUniform("minDepth", config.depthLimit.toRange().lo);
        depthRangeMesh.setUniform("maxDepth", config.depthLimit.toRange().hi);
        depthRangeMesh.setUniform("delta", deltaStep);
        double nradTheta = Math.toRadians(1);
        List<GridVertex> minPhiSimVtx = new ArrayList<>();
        List<GridVertex> maxPhiSimVtx = new ArrayList<>();
        for (double theta = minTheta; theta <= maxTheta; theta = theta + nradTheta) {
            Vector3 simVertex1 = Geometry.sphericalToVector3(0.0, theta, minModPhi);
            minPhiSimVtx.add(new GridVertex(simVertex1, transform.depthAt(simVertex1)));
            Vector3 simVertex2 = Geometry.sphericalToVector3(maxRange, theta, minModPhi);
            minPhiSimVtx.add(new GridVertex(simVertex2, transform.depthAt(simVertex2)));
            Vector3 simVertex3 = Geometry.sphericalToVector3(0.0, theta, maxModPhi);
            maxPhiSimVtx.add(new GridVertex(simVertex3, transform.depthAt(simVertex3)));
            Vector3 simVertex4 = Geometry.sphericalToVector3(maxRange, theta, maxModPhi);
            maxPhiSimVtx.add(new GridVertex(simVertex4, transform.depthAt(simVertex4)));
        }
        phiMinVertices = minPhiSimVtx;
        phiMaxVertices = maxPhiSimVtx;
    }

    private void buildGridRings(PromusGridConf config, Transform transform, float minTheta, float maxTheta, float minModPhi, float maxModPhi, float minRange, float maxRange) {
        depthPhiMesh.setUniform("minPhi", minModPhi);
        depthPhiMesh.setUniform("maxPhi", maxModPhi);
        depthPhiMesh.setUniform("minDepth", config.depthLimit.toRange().lo);
        depthPhiMesh.setUniform("maxDepth", config.depthLimit.toRange().hi);
        depthPhiMesh.setUniform("delta", deltaStep);
        double nradTheta = Math.toRadians(5);
        double nradPhi = Math.toRadians(5);
        List<List<GridVertex>> innerRingsSimVtx = new ArrayList<>();
        List<List<GridVertex>> outerRingsSimVtx = new ArrayList<>();
        // A start value up to half a step past maxModPhi is still taken and then clamped to
        // maxModPhi. With five-degree bands (about 0.087 rad) and limits of 0.3 to 0.5, the bands
        // start at 0.3, 0.387 and 0.475. The top edge of the last band, at 0.562, is trimmed by
        // the phi test.
        for (double phi = minModPhi; phi < maxModPhi + nradPhi / 2; phi = phi + nradPhi) {
            double todePhi = Math.clamp(phi, minModPhi, maxModPhi);
            List<GridVertex> innerRing = new ArrayList<>();
            List<GridVertex> outerRing = new ArrayList<>();
            // A full step of slack for theta, so the last column lands on maxTheta. With limits of
            // ±0.2 rad, the columns fall at -0.2, -0.113, -0.025, 0.062 and 0.149. The next value,
            // 0.236, is below 0.2 + 0.087, so it is clamped to 0.2.
            for (double theta = minTheta; theta < maxTheta + nradTheta; theta = theta + nradTheta) {
                double tideTheta = Math.clamp(theta, minTheta, maxTheta);
                Vector3 innerSimVtx1 = Geometry.sphericalToVector3(minRange, tideTheta, todePhi);
                innerRing.add(new GridVertex(innerSimVtx1, transform.depthAt(innerSimVtx1)));
                Vector3 innerSimVtx2 = Geometry.sphericalToVector3(minRange, tideTheta, todePhi + nradPhi);
                innerRing.add(new GridVertex(innerSimVtx2, transform.depthAt(innerSimVtx2)));
                Vector3 outerSimVtx1 = Geometry.sphericalToVector3(maxRange, tideTheta, todePhi);
                outerRing.add(new GridVertex(outerSimVtx1, transform.depthAt(outerSimVtx1)));
                Vector3 outerSimVtx2 = Geometry.sphericalToVector3(maxRange, tideTheta, todePhi + nradPhi);
                outerRing.add(new GridVertex(outerSimVtx2, transform.depthAt(outerSimVtx2)));
            }
            innerRingsSimVtx.add(innerRing);
            outerRingsSimVtx.add(outerRing);
        }
        innerRings = innerRingsSimVtx;
        outerRings = outerRingsSimVtx;
    }

    /**
     * Passes the untransformed position to the fragment stage so that clipping happens in vertex
     * space. With withDepth, w carries the GridVertex depth and is forwarded as the depth varying.
     * The position is rebuilt with w = 1 before projection, because any other w would rescale the
     * projected point.
     */
    private static String vertexShader(boolean withDepth) {
        StringBuilder sb = new StringBuilder();
        sb.append("varying float xpos;\n")
                .append("varying float ypos;\n")
                .append("varying float zpos;\n");
        if (withDepth) {
            sb.append("varying float depth;\n");
        }
        sb.append("void main(void)\n")
                .append("{\n")
                .append("   xpos = gl_Vertex.x;\n")
                .append("   ypos = gl_Vertex.y;\n")
                .append("   zpos = gl_Vertex.z;\n");
        if (withDepth) {
            sb.append("   depth = gl_Vertex.w;\n")
                    .append("   vec4 vertex = vec4(gl_Vertex.x, gl_Vertex.y, gl_Vertex.z, 1);\n")
                    .append("   gl_Position = gl_ModelViewProjectionMatrix * vertex;\n");
        } else {
            sb.append("   gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;\n");
        }
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Declares uniforms only for the given axes, so each program's setUniform names must match its
     * axis set; the depth-range program, for example, has no minPhi. Depth, range and phi each
     * discard fragments outside their limits. Theta is then clamped, and a fragment is kept only
     * if the point rebuilt from the clamped angles lies within delta of the real one. Without
     * THETA nothing is clamped, so that distance stays near zero.
     */
    private static String fragmentShader(Set<ClipAxis> axes, Vector3 color) {
        StringBuilder sb = new StringBuilder();
        if (axes.contains(ClipAxis.RANGE)) {
            sb.append("uniform float minR;\n")
                    .append("uniform float maxR;\n");
        }
        if (axes.contains(ClipAxis.DEPTH)) {
            sb.append("uniform float minDepth;\n")
                    .append("uniform float maxDepth;\n");
        }
        if (axes.contains(ClipAxis.PHI)) {
            sb.append("uniform float minPhi;\n")
                    .append("uniform float maxPhi;\n");
        }
        if (axes.contains(ClipAxis.THETA)) {
            sb.append("uniform float minTheta;\n")
                    .append("uniform float maxTheta;\n");
        }
        sb.append("uniform float delta;\n\n")
                .append("varying float xpos;\n")
                .append("varying float ypos;\n")
                .append("varying float zpos;\n");
        if (axes.contains(ClipAxis.DEPTH)) {
            sb.append("varying float depth;\n");
        }
        sb.append("void main(void)\n")
                .append("{\n");
        if (axes.contains(ClipAxis.DEPTH)) {
            sb.append("   if (depth < minDepth || depth > maxDepth) discard;\n");
        }
        sb.append("   vec3 xyz = vec3(xpos, ypos, zpos);\n")
                .append("   float rad = length(xyz);\n");
        if (axes.contains(ClipAxis.RANGE)) {
            sb.append("   if (rad < minR || rad > maxR) discard;\n");
        }
        // phi is measured from the +z axis and theta around it in the x-y plane. The clampedxyz
        // line rebuilds the point from these angles.
        sb.append("   float phi = acos(xyz.z / rad);\n");
        if (axes.contains(ClipAxis.PHI)) {
            sb.append("   if (phi < minPhi || phi > maxPhi) discard;\n");
        }
        sb.append("   float theta = atan(xyz.y, xyz.x);\n");
        if (axes.contains(ClipAxis.THETA)) {
            sb.append("   theta = clamp(theta, minTheta, maxTheta);\n");
        }
        sb.append("   vec3 clampedxyz = vec3(rad * sin(phi) * cos(theta), rad * sin(phi) * sin(theta), rad * cos(phi));\n")
                .append("   float diff = distance(clampedxyz, xyz);\n")
                .append("   if (diff > delta) discard;\n")
                .append("   gl_FragColor = vec4(").append(formatPoint(color)).append(", 1);\n")
                .append("}\n");
        return sb.toString();
    }

    /**
     * Each program's withDepth flag matches whether its axes include DEPTH, since the depth
     * varying must be declared in both stages.
     */
    void initShaders(GL2 gl, List<GlResource> shaders) {
        rangeThetaPhiMesh.init(
                gl,
                shaders,
                vertexShader(false),
                fragmentShader(EnumSet.of(ClipAxis.RANGE, ClipAxis.THETA, ClipAxis.PHI), rangeThetaPhiColor)
        );
        depthRangePhiMesh.init(
                gl,
                shaders,
                vertexShader(true),
                fragmentShader(EnumSet.of(ClipAxis.DEPTH, ClipAxis.RANGE, ClipAxis.PHI), depthRangePhiColor)
        );
        depthRangeMesh.init(
                gl,
                shaders,
                vertexShader(true),
                fragmentShader(EnumSet.of(ClipAxis.DEPTH, ClipAxis.RANGE), depthRangeColor)
        );
        depthPhiMesh.init(
                gl,
                shaders,
                vertexShader(true),
                fragmentShader(EnumSet.of(ClipAxis.DEPTH, ClipAxis.PHI), depthPhiColor)
        );
    }

    /**
     * Each program is bound only around its own strips.
     */
    void render(GL2 gl) {
        drawRangeThetaPhi(gl);
        drawDepthRangePhi(gl);
        drawDepthRange(gl);
        drawDepthPhi(gl);
    }

    /**
     * Cap corners are sent with glVertex3f, so w is 1. That suits this program, whose vertex
     * shader passes gl_Vertex through unchanged.
     */
    private void drawRangeThetaPhi(GL2 gl) {
        rangeThetaPhiMesh.use(gl);

        gl.glBegin(GL2.GL_TRIANGLE_STRIP);
        for (Vector3 simVtx : lowerCorners)
            gl.glVertex3f(simVtx.getX(), simVtx.getY(), simVtx.getZ());
        gl.glEnd();
        gl.glBegin(GL2.GL_TRIANGLE_STRIP);
        for (Vector3 simVtx : upperCorners)
            gl.glVertex3f(simVtx.getX(), simVtx.getY(), simVtx.getZ());
        gl.glEnd();

        rangeThetaPhiMesh.unuse(gl);
    }

    private void drawDepthRangePhi(GL2 gl) {
        depthRangePhiMesh.use(gl);

        gl.glBegin(GL2.GL_TRIANGLE_STRIP);
        for (GridVertex simVtx : thetaMinVertices)
            gl.glVertex4f(simVtx.getX(), simVtx.getY(), simVtx.getZ(), simVtx.value());
        gl.glEnd();
        gl.glBegin(GL2.GL_TRIANGLE_STRIP);
        for (GridVertex simVtx : thetaMaxVertices)
            gl.glVertex4f(simVtx.getX(), simVtx.getY(), simVtx.getZ(), simVtx.value());
        gl.glEnd();

        depthRangePhiMesh.unuse(gl);
    }

    private void drawDepthRange(GL2 gl) {
        depthRangeMesh.use(gl);

        gl.glBegin(GL2.GL_TRIANGLE_STRIP);
        for (GridVertex simVtx : phiMinVertices)
            gl.glVertex4f(simVtx.getX(), simVtx.getY(), simVtx.getZ(), simVtx.value());
        gl.glEnd();
        gl.glBegin(GL2.GL_TRIANGLE_STRIP);
        for (GridVertex simVtx : phiMaxVertices)
            gl.glVertex4f(simVtx.getX(), simVtx.getY(), simVtx.getZ(), simVtx.value());
        gl.glEnd();

        depthRangeMesh.unuse(gl);
    }

    private void drawDepthPhi(GL2 gl) {
        depthPhiMesh.use(gl);

        // Each ring is drawn as its own strip so that triangles do not bridge neighbouring bands.
        for (List<GridVertex> simVtx : innerRings) {
            gl.glBegin(GL2.GL_TRIANGLE_STRIP);
            for (GridVertex vertex : simVtx) {
                gl.glVertex4f(vertex.getX(), vertex.getY(), vertex.getZ(), vertex.value());
            }
            gl.glEnd();
        }
        for (List<GridVertex> simVtx : outerRings) {
            gl.glBegin(GL2.GL_TRIANGLE_STRIP);
            for (GridVertex vertex : simVtx) {
                gl.glVertex4f(vertex.getX(), vertex.getY(), vertex.getZ(), vertex.value());
            }
            gl.glEnd();
        }

        depthPhiMesh.unuse(gl);
    }

}
