package no.torteno.promus.phantom;

import com.jogamp.opengl.GL2;
import no.torteno.tools.gl.shader.VisibilityNode;
import no.torteno.tools.math.geometry.Vector3;

/**
 * Renderer that renders a line which is used to mark the beam in 3D.
 *
 */
public class BeamLineRenderer extends VisibilityNode {
	
	private Vector3 start;
	private Vector3 end;
	
	/**
	 * Must be called before drawSelf, which reads both points.
	 */
	public void setEndpoints(Vector3 start, Vector3 end) {
		this.start = start;
		this.end = end;
	}

	@Override
	protected void drawSelf(GL2 gl) {
		// Draws one fixed grey segment, three pixels wide.
		gl.glColor3f(0.3f, 0.3f, 0.3f);
		gl.glLineWidth(3f);
		gl.glBegin(GL2.GL_LINES);
		gl.glVertex3f(start.x, start.y, start.z);
		gl.glVertex3f(end.x, end.y, end.z);
		gl.glEnd();
	}
}
