/*
 * Draws a shaded region around the spherical sector of a ping frame. updateUniforms derives the
 * range and angle limits from the frame, and initShader compiles the generated GLSL once a GL
 * context exists. drawShaded sends a scaled, translated and clipped cube through that shader,
 * which keeps fragments by their distance to a clamped point on the sector. initShader and
 * updateUniforms must both have run before drawShaded draws anything, and setClipRange changes the
 * clipping used by the next draw.
 */
package no.torteno.promus.lsss.pick;

import com.jogamp.opengl.GL2;

import java.text.ParseException;
import java.util.logging.Level;

import org.jetbrains.annotations.Nullable;

import no.torteno.korona.data.frame.PingFrame;
import no.torteno.korona.data.util.RangeLimits;
import no.torteno.promus.scene.AngleExtent;
import no.torteno.promus.scene.GridIndexing;
import no.torteno.tools.graphics.scene.ClippedBox;
import no.torteno.tools.graphics.scene.Face;
import no.torteno.tools.graphics.scene.GlRenderable;
import no.torteno.tools.graphics.scene.ShaderProgram;
import no.torteno.tools.graphics.scene.ViewTransform;
import no.torteno.tools.logging.Loggers;
import no.torteno.tools.math.geom.Position;

public class ShadedBox extends GlRenderable {

	private final ViewTransform geometry;
	private final Position center;
	@Nullable
	private ShaderProgram shader;
	private final String vertexSource;
	private final String fragmentSource;

	private static final float unitSize = 1;
	// cube corners from -unitSize to unitSize
	private final Position[] cubeCorners = {
			new Position(-unitSize,-unitSize,-unitSize),
			new Position(unitSize,-unitSize,-unitSize),
			new Position(unitSize,-unitSize,unitSize),
			new Position(-unitSize,-unitSize,unitSize),
			new Position(-unitSize,unitSize,-unitSize),
			new Position(unitSize,unitSize,-unitSize),
			new Position(unitSize,unitSize,unitSize),
			new Position(-unitSize,unitSize,unitSize),				
	};

	/**
	 * Holds one value per cube corner, in cubeCorners order, for ClippedBox with threshold 0;
	 * setClipRange replaces them.
	 */
	private float[] cornerValues = {-unitSize,-unitSize,-unitSize,
			-unitSize,-unitSize,-unitSize,
			-unitSize,-unitSize};

	private final boolean clamped;
	/**
	 * Passed to the shader as delta, the largest distance a fragment may lie from its clamped
	 * sector point.
	 */
	private static final float shadeScale = 12;
	private ShaderUniforms uniforms;
    
    protected ShadedBox(ViewTransform geometry, boolean clamped, Position center) {
        this.geometry = geometry;
        this.clamped = clamped;
        this.center = center;
		// fragmentShaderSource reads clamped and center, so both are assigned first; overrides of
		// colorString and appendClipping run here, before a subclass's own fields are set.
		this.vertexSource = vertexShaderSource();
		this.fragmentSource = fragmentShaderSource();
    }

	public void updateUniforms(PingFrame latestFrame) {
		AngleExtent extremes = GridIndexing.angleExtent(latestFrame);
		float minR = RangeLimits.minRange(latestFrame);
		float maxR = RangeLimits.maxRange(latestFrame);
		float phiMax = (float) extremes.phiMax;
        float phiMin = (float) extremes.phiMin;
        float thetaMin = (float) extremes.thetaMin;
        float thetaMax =  (float) extremes.thetaMax;
        // Angles are stored as an offset plus a width. Example: theta from -0.5 to 0.5 gives scale
        // 1.0 and offset -0.5, and the shader clamps to that span.
        uniforms = new ShaderUniforms(minR,maxR,thetaMax - thetaMin,thetaMin,
        								phiMax - phiMin, phiMin, shadeScale);
	}

	protected String colorString() { 
		// The centre coordinates become the red, green and blue parts of the fragment colour.
		return center.x + ", " + center.y	+ ", " + center.z;
	}
	
	private void applyUniforms() {
		if (shader == null) {
			return;
		}
		uniforms.applyTo(shader);
	}

	private static String vertexShaderSource() {
		// Vertices are remapped by offset and scale into sector coordinates for the fragment
		// stage, while gl_Position uses the standard fixed transform.
		return "uniform float xscale;\n"
				+ "uniform float xoffset;\n"
				+ "uniform float yscale;\n"
				+ "uniform float yoffset;\n"
				+ "uniform float zscale;\n"
				+ "uniform float zoffset;\n"
				+ "varying float xpos;\n"
				+ "varying float ypos;\n"
				+ "varying float zpos;\n"
				+ "void main(void)\n"
				+ "{\n"
				+ "  xpos = (gl_Vertex.x + xoffset) * xscale;\n"
				+ "  ypos = (gl_Vertex.y + yoffset) * yscale;\n"
				+ "  zpos = (gl_Vertex.z + zoffset) * zscale;\n"
				+ " gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;\n"
				+ "}\n";

	}

	// keeps only fragments within delta of the clamped spherical sector
	private String fragmentShaderSource() {
		StringBuilder shaderSource = new StringBuilder(
				"uniform float xscale;\n"
						+ "uniform float yscale;\n"
						+ "uniform float zscale;\n"
						+ "uniform float minR;\n"
						+ "uniform float maxR;\n"
						+ "uniform float thetaScale;\n"
						+ "uniform float thetaOffset;\n"
						+ "uniform float phiScale;\n"
						+ "uniform float phiOffset;\n"
						+ "uniform float delta;\n"
						+ "varying float xpos;\n"
						+ "varying float ypos;\n"
						+ "varying float zpos;\n"
						+ "void main(void)\n"
						+ "{\n"
						+ "   vec3 xyz = vec3(xpos, ypos, zpos);\n"
						+ "   float rad = length(xyz);\n"
						+ "   float radClamped = clamp(rad, minR, maxR);\n"
						+ "   float phi = acos(xyz.z / rad);\n"
						+ "   float phiClamped = clamp(phi, phiOffset, phiOffset + phiScale);\n"
						+ "   float theta = atan(xyz.y, xyz.x);\n"
						+ "   float thetaClamped = clamp(theta, thetaOffset, thetaOffset + thetaScale);\n"
						+ "   vec3 clampedxyz = vec3(radClamped * sin(phiClamped) * cos(thetaClamped), "
						+ "radClamped * sin(phiClamped) * sin(thetaClamped), radClamped * cos(phiClamped));\n"
						+ "   float diff = distance(clampedxyz, xyz);\n");
		// Clamped mode keeps every fragment within delta, including those inside the sector; the
		// other mode also discards fragments within 0.1 of the sector, leaving only a band outside
		// it.
		if (clamped) {
			appendClipping(shaderSource);
			shaderSource.append("   if (diff > delta) discard;\n");
		} else {
			shaderSource.append("   if (diff > delta || diff <= 0.1) discard;\n");
		}
		shaderSource.append(
					"   gl_FragColor = vec4(").append(colorString()).append(", 1.0);\n}\n");
		return shaderSource.toString();
	}

	/**
	 * Hook for subclasses to add GLSL before the discard test in clamped mode; it is empty here.
	 */
	protected void appendClipping(StringBuilder shaderSource) {
	}

	public void initShader(GL2 gl) {
		shader = new ShaderProgram(gl);
       	 try {
			shader.compile(gl, vertexSource, fragmentSource);
		} catch (ParseException e) {
			// A parse failure is only logged and the shader stays set, so drawShaded still runs
			// with it.
			Loggers.LOG.log(Level.WARNING, "Error parsing shader code. ", e);
		}
	}

	protected void drawShaded(GL2 gl) {
		if (shader == null) {
			return;
		}

		if (uniforms == null) {
			return;
		}
	    applyUniforms();
        gl.glPushMatrix();
        
		float x = (float) geometry.scale();

		// z is divided by √2 and the box is shifted by (0.5, 0, -0.5); ShaderUniforms applies
		// matching offsets and a cos(π/4) z scale so that shader positions line up with this
		// geometry.
		gl.glScalef(x, x, x / (float) Math.sqrt(2));
		
		
		gl.glTranslatef(0.5f, 0, -0.5f);
		 
		 
		// Rebuilt on every draw from the current cornerValues, so a setClipRange call takes effect
		// on the next draw.
		ClippedBox polyhedron = new ClippedBox(0f, cubeCorners, cornerValues);


		shader.enable(gl);

		for (Face face : polyhedron.faces()) {
			gl.glBegin(GL2.GL_POLYGON);
			for (Position vertex : face.vertices()) {
				
				gl.glVertex3f(vertex.x, vertex.y, vertex.z);

			}
			gl.glEnd();

		}
		
		shader.disable(gl);
		gl.glPopMatrix();
		
		
		
	}

	public void setClipRange(Position min, Position max) {
		cornerValues  = ViewTransform.clipValues(cubeCorners, min, max);
	}


}
