package no.torteno.omni.node;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.omni.model.data.Sector;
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

		Sector range = ping.getSector();
		// The sector shape follows the ping's beam count and angular range.
		base.setArc(ping.getGrid().getBeamCount(), range.getStart(), range.getEnd());

		gl.glPushMatrix();
		// The unit-radius sector is scaled to the ping radius, then rotated to the ping.
		gl.glScalef(ping.getRadius(), ping.getRadius(), 1);
		gl.glRotated(ping.getRotation(), 0, 0, 1);
		overlays.render(gl, base);
		gl.glPopMatrix();
	}
}
