/*
 * Draws the preview overlay for SampleSelectTool, whose mouse point, canvas and beam count it
 * reads back on each repaint. It draws a translucent circle at the mouse position, sized by the
 * brush, and outlines of the beam selection passed in through setSelection. draw prepares the
 * circle buffer for the frame before drawOverlay uses it.
 */
package no.torteno.map.selection;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.stream.Stream;

import no.torteno.profos.data.ping.Ping;
import no.torteno.profos.data.ping.beams.BeamSelection;
import no.torteno.tools.gl.CircleOutline;
import no.torteno.tools.gl.GlSurface;
import no.torteno.tools.gl.layers.GlLayer;

import org.jetbrains.annotations.Nullable;

/** Draws the brush at the mouse position and the beams it covers. */
final class HighlightLayer extends GlLayer {
	private final SampleSelectTool owner;
	private final CircleOutline buffer = new CircleOutline(100);
	@Nullable private Ping ping;
	@Nullable private BeamSelection selection;

	HighlightLayer(SampleSelectTool owner) {
		this.owner = owner;
	}

	void setSelection(@Nullable Ping ping, @Nullable BeamSelection selection) {
		this.ping = ping;
		this.selection = selection;
		repaint();
	}

	@Override
	public void draw(GL2 gl, List<GlSurface> locations) {
		buffer.prepare(gl, locations);
	}

	@Override
	protected void drawOverlay(GL2 gl) {
		gl.glLineWidth(2f);
		Point mousePoint = owner.getMousePoint();
		if (mousePoint != null) {
			gl.glColor4f(1, 1, 1, 0.6f);
			gl.glEnable(GL.GL_BLEND);
			gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
			gl.glPushMatrix();
			Point2D snapPoint = owner.getCanvas().toWorld(mousePoint);
			gl.glTranslated(snapPoint.getX(), snapPoint.getY(), 0);
			// The scale is in world units: beam count times the world size of one pixel, so the
			// circle's screen size follows the brush size and not the zoom. For example, 10 beams
			// at 0.5 units per pixel scales the outline by 5.
			float scale = owner.getBeamCount() * owner.getCanvas().pixelSize();
			gl.glScalef(scale, scale, 1);
			buffer.draw(gl);
			gl.glPopMatrix();
			gl.glDisable(GL.GL_BLEND);
		}
		// Both values must be set for an outline to be drawn; setSelection(null, null) clears it.
		if (ping != null && selection != null) {
			gl.glColor3f(1, 1, 1);
			SchoolOutlines.draw(gl, ping, Stream.of(selection));
		}
	}
}
