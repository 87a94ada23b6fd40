/*
 * Draws a SurfaceMesh as filled triangles through TrianglePainter, using the first three points of
 * each polygon in every polygon group. Drawing is framed by begin and end calls with fixed ambient
 * and specular colors and a changeable line color. Nothing is drawn while the model is null.
 */
package no.torteno.promus.lsss.c.a.a.render;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.graphics.TrianglePainter;
import no.torteno.tools.graphics.mesh.MeshPolygon;
import no.torteno.tools.graphics.scene.GlDrawable;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

public final class TrackRenderer extends GlDrawable {

	@Nullable
	private SurfaceMesh model;

	/**
	 * Holds RGBA with alpha fixed at 1; setLineColor replaces the whole array rather than changing
	 * it in place.
	 */
	private float[] lineColor = new float[] { .9f, .5f, .4f, 1f };
	private static final float[] ambientColor = new float[] { .8f, .8f, .8f, 1.0f };
	private static final float[] specularColor = new float[] { 0.0f, 0.0f, 0.0f, 1.0f };

	public TrackRenderer(@Nullable SurfaceMesh model) {
		this.model = model;
	}

	protected void draw(GL2 gl) {
		if (model != null) {
			TrianglePainter.begin(gl, ambientColor, lineColor, specularColor);
			for (List<MeshPolygon> polygons : model.getPolygons()) {
				for (MeshPolygon polygon: polygons) {
					List<Vector3> points = polygon.getPoints();
					// Only points 0 to 2 are drawn, so any further points are ignored, and a
					// polygon with fewer than three points makes get throw.
					TrianglePainter.triangle(gl, points.get(0), points.get(1), points.get(2));
				}
			}
			TrianglePainter.end(gl);
		}
	}

	public void setModel(SurfaceMesh model) {
		this.model = model;
	}

	@Nullable
	public SurfaceMesh getModel() {
		return model;
	}

	/**
	 * Has the same effect as setModel.
	 */
	public void attachModel(SurfaceMesh model) {
		this.model = model;
	}

	public void setLineColor(float red, float green, float blue) {
		this.lineColor = new float[] { red, green, blue, 1f };
	}

	public void clearModel() {
		this.model = null;
	}
}
