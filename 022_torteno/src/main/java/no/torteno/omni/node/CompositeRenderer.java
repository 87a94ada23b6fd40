package no.torteno.omni.node;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.profos.model.AngleRange;
import no.torteno.profos.model.Ping;
import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.texture.ColormapRenderer;
import no.torteno.tools.texture.IntTexture1D;
import no.torteno.tools.texture.Texture2D;

/**
 * Renders a textured ping over the sector of the ping
 */
public final class CompositeRenderer {

	private final SectorRenderer base = new SectorRenderer();
	private final ColormapRenderer overlays;

	public CompositeRenderer(Texture2D<?> pings, IntTexture1D styles) {
		overlays = new ColormapRenderer(pings, styles);
	}

	/**
	 * The sector base registers its display list with the resources; the texture overlay builds its shader.
	 */
	public void drawLayers(GL2 gl, List<GlResource> resources) {
		base.register(gl, resources);
		overlays.init(gl);
	}

	/**
	 * Draws the texture of the current ping of the canvas, scaled and rotated to the ping
	 *
	 * @param gl Active context
	 * @param canvas The canvas being processed
	 */
	public void drawRotatedPing(GL2 gl, PingCanvas canvas) {
		Ping ping = canvas.getCurrentPingNode();
		if (ping == null) {
			return;
		}

		AngleRange range = ping.getAngleRange();
		// The sector shape follows the ping's beam count and angular range.
		base.setArc(ping.getFrame().getRows(), range.getStart(), range.getEnd());

		gl.glPushMatrix();
		// The unit-radius sector is scaled to the ping radius, then rotated to the ping.
		gl.glScalef(ping.getFrameWidth(), ping.getFrameWidth(), 1);
		gl.glRotated(ping.getOmniBearing(), 0, 0, 1);
		overlays.render(gl, base);
		gl.glPopMatrix();
	}
}
