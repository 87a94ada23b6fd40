/*
 * Draws evenly spaced bearing lines from the ping origin out to the frame width across the ping's
 * angle range. The layer starts disabled, and the B key toggles it.
 */
package no.torteno.omni.node;

import com.jogamp.opengl.GL2;

import no.torteno.profos.model.AngleRange;
import no.torteno.profos.model.Ping;
import no.torteno.tools.param.ParameterName;

/**
 * Draws the spokes of the current ping.
 */
public final class SpokeGridLayer extends OverlayLayer {


	public SpokeGridLayer(PingCanvas view, ParameterName kind) {
		super(view, kind);
		setEnabled(false);
	}

	@Override
	protected void draw(GL2 gl) {
		Ping ping = getPing();
		if (ping == null) {
			return;
		}

		gl.glColor3f(0.8f, 0.8f, 0.8f);
		gl.glLineWidth(1);

		gl.glPushMatrix();
		gl.glRotated(ping.getOmniBearing(), 0, 0, 1);
		float scale = ping.getFrameWidth();
		gl.glScalef(scale, scale, 1);
		int spokeCount = ping.getFrame().getRows();

		AngleRange range = ping.getAngleRange();
		double start = Math.toRadians(range.getStart());
		// Dividing by the row count gives one line per boundary: 3 rows over 0 to 90 degrees draw
		// 4 lines, at 0, 30, 60 and 90.
		double stepWide = Math.toRadians(range.getEnd() - range.getStart()) / spokeCount;

		// Draw bearing spokes
		gl.glBegin(GL2.GL_LINES);
		for (int i = 0; i <= spokeCount; ++i) {
			double stepDistance = start + i * stepWide;
			// The endpoints are on the unit circle; the matrix scale makes each line frame-width
			// long.
			float x = (float) Math.cos(stepDistance);
			float y = (float) Math.sin(stepDistance);

			gl.glVertex2f(0, 0);
			gl.glVertex2f(x, y);
		}
		gl.glEnd();

		gl.glPopMatrix();

	}
}
