/*
 * Draws the cells of a SegmentGeometry as one-pixel wireframe boxes in a single colour, asking for
 * the edge list again on every render.
 */
package no.torteno.promus.lsss.pick;

import com.jogamp.opengl.GL2;

import java.awt.Color;

import no.torteno.tools.Pair;
import no.torteno.tools.gl.GlShapes;
import no.torteno.tools.gl.scene.Renderable;
import no.torteno.tools.math.linalg.Position;

public class OutlineRenderer extends Renderable {

	private final SegmentGeometry geometry;
	private final Color color;

	public OutlineRenderer(Color color, SegmentGeometry geometry) {
		this.color = color;
		this.geometry = geometry;
	}

	@Override
	protected void render(GL2 gl) {
		float[] rgb = color.getColorComponents(null);

		// Saving polygon and line state lets glPopAttrib restore the earlier polygon mode and line
		// width once the wireframe loop is done.
		gl.glPushAttrib(GL2.GL_POLYGON_BIT | GL2.GL_LINE_BIT);
		gl.glColor3f(rgb[0], rgb[1], rgb[2]);

		gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
		gl.glLineWidth(1f);
		for (Pair<Position, Position> edge : geometry.getEdges()) {
			GlShapes.drawBox(gl, edge.first(), edge.second());
		}

		gl.glPopAttrib();
	}

}
