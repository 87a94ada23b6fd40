/*
 * Renders the outline of the spherical sector a ping covers. rebuildGeometry derives radial and
 * angular bounds from the ping, stores them as shader uniforms, and rebuilds three families of
 * triangle-strip surfaces: inner and outer arc bands, radial rim quads, and meridian fans from the
 * origin. draw applies the bounds, binds the shader and draws all three. The fragment shader then
 * discards everything except points close to two or more bounding surfaces, which leaves the
 * sector's edges visible.
 */
package no.torteno.promus.lsss.clipping;

import com.jogamp.opengl.GL2;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.core.sector.SectorWindow;
import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.graphics.GlUtil;
import no.torteno.tools.gl.ShaderProgram;
import no.torteno.tools.math.Geometry;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.render.scene.SceneNode;

final class SphericalShellOverlay extends SceneNode {
  /**
   * This is the tolerance passed to the shader as delta, in the same units as the radius.
   */
  private static final float defaultDelta = 1.0f;
  /**
   * Used only as the fragment colour, through axisText.
   */
  private final Vector3 axis = new Vector3(0, 0, 1);
  private List<Vector3> rimLinesA = List.of();
  private List<Vector3> rimLinesB = List.of();
  private List<List<Vector3>> arcRowsA = List.of();
  private List<List<Vector3>> arcRowsB = List.of();
  private List<Vector3> meridianLinesA = List.of();
  private List<Vector3> meridianLinesB = List.of();
  private final ShaderProgram shader = new ShaderProgram();
  /**
   * All-zero bounds until rebuildGeometry is called; with those bounds the shader discards nearly
   * every fragment.
   */
  private ShellBounds shellParams = new ShellBounds(0f, 0f, 0f, 0f, 0f, 0f, 0f);
    
  @Override
  public void collectResources(GL2 gl, List<GlResource> selectionBoxes) {
    // The shader is compiled here, with the fragment source built at that moment, so the colour is
    // fixed when resources are collected.
    shader.init(gl, selectionBoxes, vertexSource(), fragmentSource());
  }
  
  /**
   * Replaces all stored geometry and bounds from the given ping, and must run before draw shows
   * anything useful.
   */
  void rebuildGeometry(Ping data) {
    SectorWindow box = SectorWindow.of(data);
    // The ranges the ping's channels cover.
    float rMin = data.getDepthRange().lower.floatValue();
    float rMax = data.getDepthRange().upper.floatValue();
    float phiMin = (float)box.getMinPhi();
    float phiMax = (float)box.getMaxPhi();
    float thetaMin = (float)box.getMinTheta();
    float thetaMax = (float)box.getMaxTheta();
    shellParams = new ShellBounds(rMin, rMax, phiMin, phiMax, thetaMin, thetaMax, defaultDelta);
    
    buildRimLines(thetaMin, thetaMax, phiMin, phiMax, rMin, rMax);
    buildArcs(thetaMin, thetaMax, phiMin, phiMax, rMin, rMax);
    buildMeridians(thetaMin, thetaMax, phiMin, phiMax, rMax);
  }

  /**
   * Produces the colour components inlined into gl_FragColor; the default axis gives 0.0, 0.0,
   * 1.0.
   */
  private String axisText() {
    return this.axis.getX()+", "+this.axis.getY()+", "+this.axis.getZ();
  }

  /**
   * Each list holds two radial segments, from rMin out to 1.5 times rMax at phiMin and at phiMax,
   * for one theta bound; as a triangle strip the four vertices form one quad.
   */
  private void buildRimLines(float thetaMin, float thetaMax, float phiMin, float phiMax, float rMin, float rMax) {
    this.rimLinesA = List.of(
        Geometry.sphericalToVector3(rMin, thetaMin, phiMin),
        Geometry.sphericalToVector3(rMax*1.5, thetaMin, phiMin),
        Geometry.sphericalToVector3(rMin, thetaMin, phiMax),
        Geometry.sphericalToVector3(rMax*1.5, thetaMin, phiMax)
    );
    this.rimLinesB = List.of(
        Geometry.sphericalToVector3(rMin, thetaMax, phiMin),
        Geometry.sphericalToVector3(rMax*1.5, thetaMax, phiMin),
        Geometry.sphericalToVector3(rMin, thetaMax, phiMax),
        Geometry.sphericalToVector3(rMax*1.5, thetaMax, phiMax)
    );
  }

  /**
   * Each phi row is a strip that alternates phi and phi plus one step at successive theta values,
   * giving a band on the inner sphere (A) and the outer sphere (B).
   */
  private void buildArcs(float thetaMin, float thetaMax, float phiMin, float phiMax, float rMin, float rMax) {
    double thetaStep = Math.toRadians(5.0);
    double phiStep = Math.toRadians(5.0);

    List<List<Vector3>> rowsA = new ArrayList<>();
    List<List<Vector3>> rowsB = new ArrayList<>();

    // angles are clamped so the last step lands exactly on the bound
    for (double phi = phiMin; phi < phiMax + phiStep / 2.0; phi += phiStep) {
      // Traced with phiMin 0 and phiMax 0.2 rad: rows start at 0, 0.087 and 0.175, and 0.262 fails
      // the loop test. The last row spans to 0.262 and its part past phiMax is discarded by the
      // shader's angle test.
      phi = Math.clamp(phi, phiMin, phiMax);
      List<Vector3> rowA = new ArrayList<>();
      List<Vector3> rowB = new ArrayList<>();
      // Traced with thetaMin 0 and thetaMax 0.2 rad: 0.262 passes the loop test, is clamped to
      // 0.2, and the following 0.287 ends the loop.
      for (double theta = thetaMin; theta < thetaMax + thetaStep; theta += thetaStep) {
        theta = Math.clamp(theta, thetaMin, thetaMax);
        rowA.add(Geometry.sphericalToVector3(rMin, theta, phi));
        rowA.add(Geometry.sphericalToVector3(rMin, theta, phi + phiStep));
        rowB.add(Geometry.sphericalToVector3(rMax, theta, phi));
        rowB.add(Geometry.sphericalToVector3(rMax, theta, phi + phiStep));
      }
      rowsA.add(rowA);
      rowsB.add(rowB);
    }
    this.arcRowsA = rowsA;
    this.arcRowsB = rowsB;
  }

  /**
   * Fans of segments from the origin to rMax at one-degree theta steps on the phiMin and phiMax
   * surfaces; because the test is inclusive, the last segment can fall short of thetaMax by up to
   * a degree.
   */
  private void buildMeridians(float thetaMin, float thetaMax, float phiMin, float phiMax, float rMax) {
    double thetaStep = Math.toRadians(1.0);

    List<Vector3> linesA = new ArrayList<>();
    List<Vector3> linesB = new ArrayList<>();
    for (double theta = thetaMin; theta <= thetaMax; theta += thetaStep) {
      linesA.add(Geometry.sphericalToVector3(0.0, theta, phiMin));
      linesA.add(Geometry.sphericalToVector3(rMax, theta, phiMin));
      linesB.add(Geometry.sphericalToVector3(0.0, theta, phiMax));
      linesB.add(Geometry.sphericalToVector3(rMax, theta, phiMax));
    }
    this.meridianLinesA = linesA;
    this.meridianLinesB = linesB;
  }

  /**
   * Passes the untransformed vertex position to the fragment stage, so the shell tests run in
   * model coordinates rather than screen space.
   */
  private static String vertexSource() {
    return """
        varying float xpos;
        varying float ypos;
        varying float zpos;
        void main(void)
        {
          xpos = gl_Vertex.x;
          ypos = gl_Vertex.y;
          zpos = gl_Vertex.z;
          gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;
        }
        """;
  }

  // keeps only fragments lying near at least two of the shell's bounding surfaces
  private String fragmentSource() {
    // Phi is the polar angle from +z and theta the azimuth. The angle bounds allow 0.001 rad of
    // slack, and the lower radius bound allows delta. A fragment is kept when it lies within delta of at
    // least two of the six bounding surfaces.
    return """
        uniform float minR;
        uniform float maxR;
        uniform float minPhi;
        uniform float maxPhi;
        uniform float minTheta;
        uniform float maxTheta;
        uniform float delta;
        varying float xpos;
        varying float ypos;
        varying float zpos;
        const float eps = 0.001;
        void main(void)
        {
           vec3 xyz = vec3(xpos, ypos, zpos);
           float rad = length(xyz);
           if (rad < minR - delta || rad > maxR) discard;
           float phi = acos(xyz.z / rad);
           if (phi < minPhi - eps || phi > maxPhi + eps) discard;
           float theta = atan(xyz.y, xyz.x);
           if (theta < minTheta - eps || theta > maxTheta + eps) discard;
           int pass = int(distance(xyz, vec3(minR * sin(phi) * cos(theta), minR * sin(phi) * sin(theta), minR * cos(phi))) < delta);
            pass += int(distance(xyz, vec3(maxR * sin(phi) * cos(theta), maxR * sin(phi) * sin(theta), maxR * cos(phi))) < delta);
            pass += int(distance(xyz, vec3(rad * sin(phi) * cos(minTheta), rad * sin(phi) * sin(minTheta), rad * cos(phi))) < delta);
            pass += int(distance(xyz, vec3(rad * sin(phi) * cos(maxTheta), rad * sin(phi) * sin(maxTheta), rad * cos(phi))) < delta);
            pass += int(distance(xyz, vec3(rad * sin(minPhi) * cos(theta), rad * sin(minPhi) * sin(theta), rad * cos(minPhi))) < delta);
            pass += int(distance(xyz, vec3(rad * sin(maxPhi) * cos(theta), rad * sin(maxPhi) * sin(theta), rad * cos(maxPhi))) < delta);
            if (pass <= 1) discard;
            gl_FragColor = vec4("""+axisText()+", 1);\n}\n";
  }

  /**
   * Each row is drawn as a separate strip so that bands do not join across rows.
   */
  private void drawArcs(GL2 gl) {
    for (List<Vector3> line : this.arcRowsA) {
      gl.glBegin(GL2.GL_TRIANGLE_STRIP);
      GlUtil.drawVertices(gl, line);
      gl.glEnd();
    }
    for (List<Vector3> line : this.arcRowsB) {
      gl.glBegin(GL2.GL_TRIANGLE_STRIP);
      GlUtil.drawVertices(gl, line);
      gl.glEnd();
    }
  }

  /**
   * The two lists are drawn as separate strips so no triangles bridge the A and B sides.
   */
  private static void drawLinePairs(GL2 gl, List<Vector3> linesA, List<Vector3> linesB) {
    gl.glBegin(GL2.GL_TRIANGLE_STRIP);
    GlUtil.drawVertices(gl, linesA);
    gl.glEnd();
    gl.glBegin(GL2.GL_TRIANGLE_STRIP);
    GlUtil.drawVertices(gl, linesB);
    gl.glEnd();
  }

  private void drawRimLines(GL2 gl) {
    drawLinePairs(gl, this.rimLinesA, this.rimLinesB);
  }

  private void drawMeridians(GL2 gl) {
    drawLinePairs(gl, this.meridianLinesA, this.meridianLinesB);
  }

  @Override
  protected boolean update(GL2 gl) {
    return false;
  }

  @Override
  protected void draw(GL2 gl) {
    // Uses the bounds from the latest rebuildGeometry, which match the geometry built in the same
    // call.
    shellParams.applyUniforms(shader);
    shader.use(gl);
    drawArcs(gl);
    drawRimLines(gl);
    drawMeridians(gl);
    shader.unuse(gl);
  }
}
