/*
 * Overlay owned by a SampleTool that draws the brush circle under the cursor and, when one is set,
 * the sectors of the current brush selection. The tool pushes the selection through setSelection,
 * and the layer asks the tool for the cursor point and radius on each draw.
 */
package no.torteno.echo.view;

import com.jogamp.opengl.GL2;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.stream.Stream;

import no.torteno.profos.data.ping.PingSample;
import no.torteno.profos.data.ping.mask.AttributeData;
import no.torteno.tools.gl.CircleShape;
import no.torteno.tools.gl.layer.GlLayer;

import org.jetbrains.annotations.Nullable;

public class HighlightLayer extends GlLayer {
	private final SampleTool tool;
	private final CircleShape highlight;
	private @Nullable PingSample ping;
	private @Nullable AttributeData beam;

	HighlightLayer(SampleTool tool) {
		this.highlight = new CircleShape();

		this.tool = tool;
	}

	void setSelection(@Nullable PingSample ping, @Nullable AttributeData beam) {
		this.ping = ping;
		this.beam = beam;

		repaint();
	}

	@Override
	public void init(GL2 gl) {
		highlight.init(gl);
	}

	@Override
	protected void draw(GL2 gl) {
		gl.glLineWidth(2);

		Point point = tool.getCursorPoint();
		if (point != null) {
			gl.glColor4f(1, 1, 1, 0.6f);

			gl.glEnable(GL2.GL_BLEND);
			gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);

			gl.glPushMatrix();
			// The circle is centred in data coordinates, and the tool's radius is multiplied by
			// the canvas zoom, so radius 10 at zoom 2 scales the shape by 20.
			Point2D pp = tool.getCanvas().screenToData(point);
			gl.glTranslated(pp.getX(), pp.getY(), 0.0);

			float radius = tool.getRadius() * tool.getCanvas().getZoom();
			gl.glScalef(radius, radius, 1);

			highlight.draw(gl, 100);
			gl.glPopMatrix();

			gl.glDisable(GL2.GL_BLEND);
		}

		// Both ping and beam are needed, so setSelection(null, null) hides the selection.
		if (ping != null && beam != null) {
			gl.glColor3f(1, 1, 1);
			PolarDrawer.drawSectors(gl, ping, Stream.of(beam));
		}
	}
}
