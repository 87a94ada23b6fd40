package no.torteno.omni.node;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.omni.model.data.Sector;
import no.torteno.profos.model.Ping;
import no.torteno.tools.gl.TextureRenderer;
import no.torteno.tools.gl.Transformable;
import no.torteno.tools.gl.texture.Palette;
import no.torteno.tools.gl.texture.TextureSource;

/**
 * Renders a textured ping over the sector of the ping
 */
public final class CompositeRenderer {

	private final SectorRenderer base = new SectorRenderer();
	private final TextureRenderer overlays;

	public CompositeRenderer(TextureSource<?> pings, Palette styles) {
		overlays = new TextureRenderer(pings, styles);
	}

	/**
	 * Both the sector base and the texture overlay are prepared with the same transformables.
	 */
	public void drawLayers(GL2 gl, List<Transformable> transformables) {
		base.prepare(gl, transformables);
		overlays.prepare(gl, transformables);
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
		overlays.draw(gl, base);
		gl.glPopMatrix();
	}
}
