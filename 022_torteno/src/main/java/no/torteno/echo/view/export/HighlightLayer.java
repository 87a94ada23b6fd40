package no.torteno.echo.view.export;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.stream.Stream;

import no.torteno.profos.model.Ping;
import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.graphics.RegularPolygon;
import no.torteno.tools.render.scene.SceneNode;

import org.jspecify.annotations.Nullable;

/**
 * Rendering a single selection part of the {@link SelectionTool}.
 */
final class HighlightLayer extends SceneNode {
	private final SelectionTool owner;
	private final RegularPolygon buffer = new RegularPolygon(100);
	private @Nullable Ping highlightPing;
	private @Nullable MaskSet highlightBeam;

	HighlightLayer(SelectionTool owner) {
		this.owner = owner;
	}

	/**
	 * Update the highlited beam.
	 *
	 * @param ping The new ping or null
	 * @param beam The new beam or null
	 */
	void setHighlight(@Nullable Ping ping, @Nullable MaskSet beam) {
		this.highlightPing = ping;
		this.highlightBeam = beam;
		// Both fields are set before the repaint so a frame never mixes the new ping with the old
		// mask.
		invalidate();
	}

	@Override
	public void collectResources(GL2 gl, List<GlResource> resources) {
		buffer.register(gl, resources);
	}

	@Override
	protected boolean update(GL2 gl) {
		return false;
	}

	@Override
	protected void draw(GL2 gl) {
		gl.glLineWidth(2);

		// Paint current mouse selection
		Point p = owner.getMousePoint();
		// No brush circle is drawn while the mouse is outside the canvas.
		if (p != null) {
			gl.glColor4f(1, 1, 1, 0.6f);
			gl.glEnable(GL.GL_BLEND);
			gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);

			// The push and pop keep this translation and scale away from the highlight drawn
			// below.
			gl.glPushMatrix();
			// The layer draws in ping coordinates, like the highlight below.
			Point2D pt = owner.getCamera().screenToPing(p);
			gl.glTranslated(pt.getX(), pt.getY(), 0);
			// The outline scales with both the brush size and the map zoom. For example, brush 10
			// at camera zoom 0.5 gives a scale of 5.
			float s = owner.getZoom() * owner.getCamera().getZoom();
			gl.glScalef(s, s, 1);
			buffer.draw(gl);
			gl.glPopMatrix();

			// Blending is turned off again so the highlight below is drawn opaque.
			gl.glDisable(GL.GL_BLEND);
		}

		// Paint highlight
		if (highlightPing != null && highlightBeam != null) {
			gl.glColor3f(1, 1, 1);
			SchoolRenderer.drawSchool(gl, highlightPing, Stream.of(highlightBeam));
		}
	}
}
