/*
 * Draws clipped bands of a spherical grid with four GLSL programs. Each program comes from
 * generated source that discards fragments outside the chosen range, depth, phi or theta bounds.
 * init must run first with a live GL context; until then every shader field is null, and both
 * update and draw do nothing. update reads the ping's GridSpec and the PromusGridConfig limits,
 * sets them as uniforms, and rebuilds four vertex sets, each kept as an A/B pair of lists. draw
 * then binds each program in turn and sends its vertices as triangle strips, so the geometry only
 * has to cover the area and the shaders cut the exact edges.
 */
package no.torteno.promus.lsss.pick;

import com.jogamp.opengl.GL2;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import no.torteno.korona.data.model.Ping;
import no.torteno.promus.lsss.config.PromusGridConfig;
import no.torteno.promus.sonar.config.GridSpec;
import no.torteno.tools.NumberUtils;
import no.torteno.tools.gl.scene.ShaderProgram;
import no.torteno.tools.logging.Logs;
import no.torteno.tools.math.SphericalCoordinates;
import no.torteno.tools.math.linalg.Position;
import no.torteno.tools.math.linalg.Transform;

import org.jetbrains.annotations.Nullable;

/** Draws the spherical grid based on PromusGridConfig values. */
class SphereGridRenderer {

	/**
	 * RGB colours for the four programs; fragmentShaderSource writes each one into its shader as a
	 * constant.
	 */
	private final Position rangeThetaShaderCorner = new Position(0, 0, 1);
	private final Position rangeThetaDepthCorner = new Position(0, 1, 1);
	private final Position thetaPhiCorner = new Position(1, 1, 0);
	private final Position phiCorner = new Position(.5f, 1f, 0);

	/**
	 * Null until init runs; each build and draw method checks its own program and returns while it
	 * is null.
	 */
	@Nullable
	private ShaderProgram thetaShader;
	@Nullable
	private ShaderProgram depthRangePhiShader;
	@Nullable
	private ShaderProgram depthRangeShader;
	@Nullable
	private ShaderProgram depthPhiShader;

	/**
	 * Passed as the delta uniform: a fragment outside the theta wedge is kept only if clamping its
	 * theta moves it by at most this distance.
	 */
	private static final float DELTA = .1f;
	/**
	 * update replaces these lists whole and draw reads them. They start empty, so a draw before
	 * the first update sends strips with no vertices.
	 */
	private List<Position> rangeLinesA = new ArrayList<>();
	private List<Position> rangeLinesB = new ArrayList<>();
	private List<WeightedVertex> rangeDepthQuadsA = new ArrayList<>();
	private List<WeightedVertex> rangeDepthQuadsB = new ArrayList<>();
	private List<WeightedVertex> depthQuadsA = new ArrayList<>();
	private List<WeightedVertex> depthQuadsB = new ArrayList<>();
	private List<List<WeightedVertex>> sliceStripsA = new ArrayList<>();
	private List<List<WeightedVertex>> sliceStripsB = new ArrayList<>();

	/**
	 * Joins the components for a GLSL vec4 literal, e.g. (0.5f, 1f, 0f) gives "0.5, 1.0, 0.0".
	 */
	private static String formatVector(Position x) {
		return x.x + ", " + x.y + ", " + x.z;
	}

	/**
	 * Recomputes the clip bounds from the ping and the config, then rebuilds all four vertex sets
	 * in turn.
	 */
	void update(Ping ts, PromusGridConfig pt, Transform posTransform) {
		Transform transform = posTransform.inverse();
		GridSpec grid = ts.getMetadata().get(GridSpec.class);
		// With no GridSpec in the ping metadata the lists from the previous update stay in place.
		if (grid == null) {
			return;
		}
		// Theta is centred on zero: a span of 1.0 gives bounds -0.5 and 0.5.
		double minTheta = -.5 * grid.getThetaSpan();
		double maxTheta = .5 * grid.getThetaSpan();
		float delta = grid.getBeamWidth();
		// Fan numbers below 1 are raised to 1, so the beam index computed below is at least 1.
		int minFan = Math.max(pt.minFixed.get(), 1);
		// (fan - 1) * beamsPerFan + 1 is the first beam of a fan, counted from 1; with 64 beams
		// per fan, fan 3 gives beam 129.
		double maxPhiSwap = grid.getBeamPhi((pt.maxFixed.get() - 1) * grid.getBeamsPerFan() + 1);
		double minPhiSwap = grid.getBeamPhi((minFan - 1) * grid.getBeamsPerFan() + 1);
		// The phi of the highest fixed fan, less half a beam width, becomes the lower bound. The
		// phi of the lowest fan, plus half a beam width, becomes the upper bound.
		double minPhi = maxPhiSwap - delta * 0.5;
		double maxPhi = minPhiSwap + delta * 0.5;
		float minR = pt.minRange.get();
		float maxR = pt.maxRange.get();

		// Only the range lines have their vertices mapped through the inverted transform. The
		// other three sets keep plain spherical vertices and use posTransform only for depthOf,
		// whose result becomes each vertex's depth weight.
		buildRangeLines(pt, transform, (float) minTheta, (float) maxTheta,
						(float) maxPhi, (float) minPhi, minR, maxR);
		buildRangeDepthQuads(pt, posTransform, (float) minTheta, (float) maxTheta,
							 (float) maxPhi, (float) minPhi, minR, maxR);
		buildDepthQuads(pt, posTransform, (float) minTheta, (float) maxTheta,
						(float) maxPhi, (float) minPhi, minR, maxR);
		buildSliceStrips(pt, posTransform, (float) minTheta, (float) maxTheta,
						 (float) maxPhi, (float) minPhi, minR, maxR);
	}

	/**
	 * Builds two squares of half-width maxR, one at the configured minimum depth and one at the
	 * maximum, mapped through the given transform. The theta shader trims each square to the
	 * range, phi and theta bounds set here.
	 */
	private void buildRangeLines(PromusGridConfig pt, Transform transform,
														float minTheta, float maxTheta, float maxPhi, float minPhi, float minR, float maxR) {
		if (thetaShader == null) {
			return;
		}
		thetaShader.setUniform("minR", minR);
		thetaShader.setUniform("maxR", maxR);
		thetaShader.setUniform("minTheta", minTheta);
		thetaShader.setUniform("maxTheta", maxTheta);
		thetaShader.setUniform("minPhi", minPhi);
		thetaShader.setUniform("maxPhi", maxPhi);
		thetaShader.setUniform("delta", DELTA);

		List<Position> lines = new ArrayList<>();
		List<Position> lines2 = new ArrayList<>();

		// The corner order (+,+), (-,+), (+,-), (-,-) lets a four-vertex triangle strip cover the
		// whole square.
		lines.add(transform.apply(new Position(maxR, maxR, pt.minDepth.get())));
		lines.add(transform.apply(new Position(-maxR, maxR, pt.minDepth.get())));

		lines.add(transform.apply(new Position(maxR, -maxR, pt.minDepth.get())));
		lines.add(transform.apply(new Position(-maxR, -maxR, pt.minDepth.get())));

		lines2.add(transform.apply(new Position(maxR, maxR, pt.maxDepth.get())));
		lines2.add(transform.apply(new Position(-maxR, maxR, pt.maxDepth.get())));

		lines2.add(transform.apply(new Position(maxR, -maxR, pt.maxDepth.get())));
		lines2.add(transform.apply(new Position(-maxR, -maxR, pt.maxDepth.get())));

		rangeLinesA = lines;
		rangeLinesB = lines2;
	}

	/**
	 * Builds flat side walls at minTheta (list A) and maxTheta (list B). Each wall is one quad
	 * from minR out to 1.5 times maxR, spanning the two phi bounds.
	 */
	private void buildRangeDepthQuads(PromusGridConfig pt, Transform transform,
																	 float minTheta, float maxTheta, float maxPhi, float minPhi, float minR, float maxR) {
		if (depthRangePhiShader == null) {
			return;
		}
		depthRangePhiShader.setUniform("minR", minR);
		depthRangePhiShader.setUniform("maxR", maxR);
		depthRangePhiShader.setUniform("minDepth", pt.minDepth.get());
		depthRangePhiShader.setUniform("maxDepth", pt.maxDepth.get());
		depthRangePhiShader.setUniform("minPhi", minPhi);
		depthRangePhiShader.setUniform("maxPhi", maxPhi);
		depthRangePhiShader.setUniform("delta", DELTA);

		List<WeightedVertex> lines = new ArrayList<>();
		List<WeightedVertex> lines2 = new ArrayList<>();
		Position p;

		// The outer corners lie beyond maxR, and the shader discards anything past maxR, so the
		// visible outer edge follows the curved range limit instead of the quad's straight side.
		p = SphericalCoordinates.toCartesian(minR, minTheta, minPhi);
		// The weight is the vertex depth under posTransform; the shader passes it through and
		// discards anything outside minDepth..maxDepth.
		lines.add(new WeightedVertex(p, transform.depthOf(p)));
		p = SphericalCoordinates.toCartesian(maxR * 1.5, minTheta, minPhi);
		lines.add(new WeightedVertex(p, transform.depthOf(p)));
		p = SphericalCoordinates.toCartesian(minR, minTheta, maxPhi);
		lines.add(new WeightedVertex(p, transform.depthOf(p)));
		p = SphericalCoordinates.toCartesian(maxR * 1.5, minTheta, maxPhi);
		lines.add(new WeightedVertex(p, transform.depthOf(p)));

		p = SphericalCoordinates.toCartesian(minR, maxTheta, minPhi);
		lines2.add(new WeightedVertex(p, transform.depthOf(p)));
		p = SphericalCoordinates.toCartesian(maxR * 1.5, maxTheta, minPhi);
		lines2.add(new WeightedVertex(p, transform.depthOf(p)));
		p = SphericalCoordinates.toCartesian(minR, maxTheta, maxPhi);
		lines2.add(new WeightedVertex(p, transform.depthOf(p)));
		p = SphericalCoordinates.toCartesian(maxR * 1.5, maxTheta, maxPhi);
		lines2.add(new WeightedVertex(p, transform.depthOf(p)));

		rangeDepthQuadsA = lines;
		rangeDepthQuadsB = lines2;
	}

	/**
	 * Builds cone-like surfaces at minPhi (list A) and maxPhi (list B). For each theta step the
	 * strip gets the origin and then the point at maxR, so the strip forms a fan of triangles
	 * around the origin.
	 */
	private void buildDepthQuads(PromusGridConfig pt, Transform transform,
							   float minTheta, float maxTheta, float maxPhi, float minPhi, float minR, float maxR) {
		if (depthRangeShader == null) {
			return;
		}
		depthRangeShader.setUniform("minR", minR);
		depthRangeShader.setUniform("maxR", maxR);
		depthRangeShader.setUniform("minDepth", pt.minDepth.get());
		depthRangeShader.setUniform("maxDepth", pt.maxDepth.get());
		depthRangeShader.setUniform("delta", DELTA);

		// Theta advances by one degree, and the last pair sits at the last step not past maxTheta:
		// a 10.5 degree span gives 11 pairs, the last at 10 degrees from minTheta.
		double phiStep = Math.toRadians(1);
		List<WeightedVertex> lines = new ArrayList<>();
		List<WeightedVertex> lines2 = new ArrayList<>();
		Position p;

		for (float theta = minTheta; theta <= maxTheta; theta += phiStep) {
			// Radius 0 puts this vertex at the origin; the range test in the shader removes
			// everything nearer than minR.
			p = SphericalCoordinates.toCartesian(0, theta, minPhi);
			lines.add(new WeightedVertex(p, transform.depthOf(p)));
			p = SphericalCoordinates.toCartesian(maxR, theta, minPhi);
			lines.add(new WeightedVertex(p, transform.depthOf(p)));

			p = SphericalCoordinates.toCartesian(0, theta, maxPhi);
			lines2.add(new WeightedVertex(p, transform.depthOf(p)));
			p = SphericalCoordinates.toCartesian(maxR, theta, maxPhi);
			lines2.add(new WeightedVertex(p, transform.depthOf(p)));
		}

		depthQuadsA = lines;
		depthQuadsB = lines2;
	}

	/**
	 * Builds curved shells between the phi bounds. Strips in A lie on the sphere of radius minR
	 * and strips in B on the sphere of radius maxR. There is one strip per 5-degree phi band, and
	 * each strip steps theta by 5 degrees.
	 */
	private void buildSliceStrips(PromusGridConfig pt, Transform transform,
																float minTheta, float maxTheta, float maxPhi, float minPhi, float minR, float maxR) {
		if (depthPhiShader == null) {
			return;
		}
		depthPhiShader.setUniform("minPhi", minPhi);
		depthPhiShader.setUniform("maxPhi", maxPhi);
		depthPhiShader.setUniform("minDepth", pt.minDepth.get());
		depthPhiShader.setUniform("maxDepth", pt.maxDepth.get());
		depthPhiShader.setUniform("delta", DELTA);

		double thetaStep = Math.toRadians(5);
		double phiStep = Math.toRadians(5);

		List<List<WeightedVertex>> lines = new ArrayList<>();
		List<List<WeightedVertex>> lines2 = new ArrayList<>();
		Position p;

		// The loop runs while phi is below maxPhi plus half a step, and any value past maxPhi is
		// clamped onto it. For example, bounds 0.20 and 0.30 with a step of 0.0873 give bands
		// starting at 0.20 and 0.2873; the next value, 0.3746, ends the loop.
		for (float phi = minPhi; phi < maxPhi + phiStep / 2.0; phi += phiStep) {
			phi = NumberUtils.clamp(phi, minPhi, maxPhi);

			List<WeightedVertex> strip = new ArrayList<>();
			List<WeightedVertex> strip2 = new ArrayList<>();
			// Theta values past maxTheta are clamped onto it, so each strip ends with a column at
			// maxTheta.
			for (float theta = minTheta; theta < maxTheta + thetaStep; theta += thetaStep) {
				theta = NumberUtils.clamp(theta, minTheta, maxTheta);
				p = SphericalCoordinates.toCartesian(minR, theta, phi);
				strip.add(new WeightedVertex(p, transform.depthOf(p)));
				// Each band runs from phi to phi + phiStep, which can go past maxPhi; the phi test
				// in the depth-phi shader discards that overhang.
				p = SphericalCoordinates.toCartesian(minR, theta, phi + phiStep);
				strip.add(new WeightedVertex(p, transform.depthOf(p)));
				p = SphericalCoordinates.toCartesian(maxR, theta, phi);
				strip2.add(new WeightedVertex(p, transform.depthOf(p)));
				p = SphericalCoordinates.toCartesian(maxR, theta, phi + phiStep);
				strip2.add(new WeightedVertex(p, transform.depthOf(p)));
			}
			lines.add(strip);
			lines2.add(strip2);
		}

		sliceStripsA = lines;
		sliceStripsB = lines2;
	}

	/**
	 * Builds the vertex shader. It copies the untransformed vertex position into varyings so each
	 * fragment gets its interpolated position for the spherical tests. With usesDepth, the fourth
	 * component carries the depth weight, so it is moved to a varying and replaced by 1 before
	 * projection; otherwise the weight would act as the homogeneous divisor.
	 */
	private static String vertexShaderSource(boolean usesDepth) {
		StringBuilder s = new StringBuilder();
		s.append("varying float xpos;\n");
		s.append("varying float ypos;\n");
		s.append("varying float zpos;\n");
		if (usesDepth) {
			s.append("varying float depth;\n");
		}
		s.append("void main(void)\n");
		s.append("{\n");
		s.append("  xpos = gl_Vertex.x;\n");
		s.append("  ypos = gl_Vertex.y;\n");
		s.append("  zpos = gl_Vertex.z;\n");
		if (usesDepth) {
			s.append("  depth = gl_Vertex.w;\n");
			s.append(
				"  vec4 vertex = vec4(gl_Vertex.x, gl_Vertex.y, gl_Vertex.z, 1);\n");
			s.append(" gl_Position = gl_ModelViewProjectionMatrix * vertex;\n");
		} else {
			s.append(" gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;\n");
		}
		s.append("}\n");
		return s.toString();
	}

	/**
	 * Builds a fragment shader that declares and tests only the uniforms for the axes in
	 * clampAxes. The uniforms each build method sets must therefore match the axis set that init
	 * gives its program.
	 */
	private static String fragmentShaderSource(Set<ClampAxis> clampAxes, Position rgbColor) {
		StringBuilder s = new StringBuilder();
		if (clampAxes.contains(ClampAxis.RANGE)) {
			s.append("uniform float minR;\n");
			s.append("uniform float maxR;\n");
		}
		if (clampAxes.contains(ClampAxis.DEPTH)) {
			s.append("uniform float minDepth;\n");
			s.append("uniform float maxDepth;\n");
		}
		if (clampAxes.contains(ClampAxis.PHI)) {
			s.append("uniform float minPhi;\n");
			s.append("uniform float maxPhi;\n");
		}
		if (clampAxes.contains(ClampAxis.THETA)) {
			s.append("uniform float minTheta;\n");
			s.append("uniform float maxTheta;\n");
		}
		s.append("uniform float delta;\n");
		s.append("varying float xpos;\n");
		s.append("varying float ypos;\n");
		s.append("varying float zpos;\n");
		if (clampAxes.contains(ClampAxis.DEPTH)) {
			s.append("varying float depth;\n");
		}
		s.append("void main(void)\n");
		s.append("{\n");
		// Depth is rejected before any square root or trigonometry runs.
		if (clampAxes.contains(ClampAxis.DEPTH)) {
			s.append("   if (depth < minDepth || depth > maxDepth) discard;\n");
		}
		s.append("   vec3 xyz = vec3(xpos, ypos, zpos);\n");
		s.append("   float rad = length(xyz);\n");
		if (clampAxes.contains(ClampAxis.RANGE)) {
			s.append("   if (rad < minR || rad > maxR) discard;\n");
		}
		// Phi is measured from the +z axis and theta around it from +x; the bounds computed in
		// update are read in this convention.
		s.append("   float phi = acos(xyz.z / rad);\n");
		if (clampAxes.contains(ClampAxis.PHI)) {
			s.append("   if (phi < minPhi || phi > maxPhi) discard;\n");
		}
		s.append("   float theta = atan(xyz.y, xyz.x);\n");
		// Theta is clamped instead of tested. A fragment inside the wedge is unchanged and passes.
		// One outside is moved onto the nearer bound and survives only if that move is at most
		// delta, which draws a thin fringe along each theta edge.
		if (clampAxes.contains(ClampAxis.THETA)) {
			s.append("   theta = clamp(theta, minTheta, maxTheta);\n");
		}
		// Without THETA this rebuilds the same point, so diff is close to zero and the delta test
		// keeps the fragment.
		s.append("   vec3 clampedxyz = vec3(rad * sin(phi) * cos(theta), rad * sin(phi) * sin(theta), rad * cos(phi));\n");
		s.append("   float diff = distance(clampedxyz, xyz);\n");
		s.append("   if (diff > delta) discard;\n");
		s.append("   gl_FragColor = vec4(").append(formatVector(rgbColor)).
			append(", 1);\n");
		s.append("}\n");
		return s.toString();
	}

	/**
	 * Needs a current GL context. All four fields are set before any compiling, so after a
	 * ParseException the programs are still non-null and draw binds them. Programs after the one
	 * that failed are not compiled.
	 */
	void init(GL2 gl) {
		thetaShader = new ShaderProgram(gl);
		depthRangePhiShader = new ShaderProgram(gl);
		depthRangeShader = new ShaderProgram(gl);
		depthPhiShader = new ShaderProgram(gl);
		try {
			// thetaShader has no depth clamp and reads plain three-component vertices; the other
			// three read the depth weight from w.
			thetaShader.compile(gl, vertexShaderSource(false), fragmentShaderSource(EnumSet.of(
				ClampAxis.RANGE, ClampAxis.THETA, ClampAxis.PHI), rangeThetaShaderCorner));
			depthRangePhiShader.compile(gl, vertexShaderSource(true), fragmentShaderSource(
				EnumSet.of(ClampAxis.DEPTH, ClampAxis.RANGE, ClampAxis.PHI), rangeThetaDepthCorner));
			depthRangeShader.compile(gl, vertexShaderSource(true), fragmentShaderSource(
				EnumSet.of(ClampAxis.DEPTH, ClampAxis.RANGE),
				thetaPhiCorner));
			depthPhiShader.compile(gl, vertexShaderSource(true), fragmentShaderSource(
				EnumSet.of(ClampAxis.DEPTH, ClampAxis.PHI),
				phiCorner));
		} catch (ParseException ex) {
			Logs.LOGGER.log(Level.WARNING, "Error parsing shader code. ", ex);
		}
	}

	/**
	 * Draws the four sets in a fixed order, each with its own program bound; a set whose program
	 * is null is skipped.
	 */
	void draw(GL2 gl) {
		drawRangeLines(gl);
		drawRangeDepthQuads(gl);
		drawDepthQuads(gl);
		drawSliceStrips(gl);
	}

	/**
	 * Each list is its own strip, so the two squares are not joined to each other.
	 */
	private void drawRangeLines(GL2 gl) {
		if (thetaShader == null) {
			return;
		}
		thetaShader.bind(gl);
		gl.glBegin(GL2.GL_TRIANGLE_STRIP);
		for (Position p : rangeLinesA) {
			gl.glVertex3f(p.x, p.y, p.z);
		}
		gl.glEnd();
		gl.glBegin(GL2.GL_TRIANGLE_STRIP);
		for (Position p : rangeLinesB) {
			gl.glVertex3f(p.x, p.y, p.z);
		}
		gl.glEnd();
		thetaShader.unbind(gl);
	}

	private void drawRangeDepthQuads(GL2 gl) {
		if (depthRangePhiShader == null) {
			return;
		}
		depthRangePhiShader.bind(gl);
		gl.glBegin(GL2.GL_TRIANGLE_STRIP);
		// glVertex4f sends the depth weight as w; the vertex shader moves it to the depth varying
		// and draws with w set to 1.
		for (WeightedVertex p : rangeDepthQuadsA) {
			gl.glVertex4f(p.getX(), p.getY(), p.getZ(), p.getWeight());
		}
		gl.glEnd();
		gl.glBegin(GL2.GL_TRIANGLE_STRIP);
		for (WeightedVertex p : rangeDepthQuadsB) {
			gl.glVertex4f(p.getX(), p.getY(), p.getZ(), p.getWeight());
		}
		gl.glEnd();
		depthRangePhiShader.unbind(gl);
	}

	private void drawDepthQuads(GL2 gl) {
		if (depthRangeShader == null) {
			return;
		}
		depthRangeShader.bind(gl);
		gl.glBegin(GL2.GL_TRIANGLE_STRIP);
		for (WeightedVertex p : depthQuadsA) {
			gl.glVertex4f(p.getX(), p.getY(), p.getZ(), p.getWeight());
		}
		gl.glEnd();
		gl.glBegin(GL2.GL_TRIANGLE_STRIP);
		for (WeightedVertex p : depthQuadsB) {
			gl.glVertex4f(p.getX(), p.getY(), p.getZ(), p.getWeight());
		}
		gl.glEnd();
		depthRangeShader.unbind(gl);
	}

	private void drawSliceStrips(GL2 gl) {
		if (depthPhiShader == null) {
			return;
		}
		depthPhiShader.bind(gl);
		// Each phi band is drawn as a separate strip, so neighbouring bands are never joined at
		// their ends.
		for (List<WeightedVertex> strip : sliceStripsA) {
			gl.glBegin(GL2.GL_TRIANGLE_STRIP);
			for (WeightedVertex p : strip) {
				gl.glVertex4f(p.getX(), p.getY(), p.getZ(), p.getWeight());
			}
			gl.glEnd();
		}
		for (List<WeightedVertex> strip : sliceStripsB) {
			gl.glBegin(GL2.GL_TRIANGLE_STRIP);
			for (WeightedVertex p : strip) {
				gl.glVertex4f(p.getX(), p.getY(), p.getZ(), p.getWeight());
			}
			gl.glEnd();
		}
		depthPhiShader.unbind(gl);
	}

}
