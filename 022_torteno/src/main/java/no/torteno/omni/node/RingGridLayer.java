/*
 * Draws one arc per frame column as range rings, centred on the ping origin and rotated by the
 * omni bearing. Arc i sits at radius i times the frame's metres per pixel. The layer starts
 * disabled, and the R key toggles it.
 */
package no.torteno.omni.node;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.profos.model.AngleRange;
import no.torteno.profos.model.Ping;
import no.torteno.tools.graphics.ArcShape;
import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.param.ParameterName;

/**
 * Draws the range rings of the current ping.
 */
public final class RingGridLayer extends OverlayLayer {

	private final ArcShape ringLines = new ArcShape();

	public RingGridLayer(PingCanvas view, ParameterName kind) {
		super(view, kind);
		setEnabled(false);
	}


	@Override
	public void collectResources(GL2 gl, List<GlResource> resources) {
		ringLines.register(gl, resources);
	}

	@Override
	protected void draw(GL2 gl) {
		Ping ping = getPing();
		if (ping == null) {
			return;
		}

		gl.glColor3f(0.8f, 0.8f, 0.8f);
		gl.glLineWidth(1);

		int rings = ping.getFrame().getColumns();
		int spokes = ping.getFrame().getRows();
		AngleRange range = ping.getAngleRange();

		//	Draw the range lines
		gl.glPushMatrix();
		gl.glRotated(ping.getOmniBearing(), 0, 0, 1);
		float scale = ping.getFrame().getMetersPerPixel();
		gl.glScalef(scale, scale, 1);
		// Every ring shares the same spoke count and angles, so the arc is set once.
		ringLines.setArc(spokes, range.getStart(), range.getEnd());
		for (int i = 1; i <= rings; ++i) {
			// Each ring pushes its own matrix, so scale i applies to the base scale instead of
			// compounding: 3 columns at 0.5 give radii 0.5, 1 and 1.5.
			gl.glPushMatrix();
			gl.glScalef(i, i, 1);
			ringLines.draw(gl);
			gl.glPopMatrix();
		}

		gl.glPopMatrix();
	}

}
