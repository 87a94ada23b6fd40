/*
 * Builds and draws a grid layer for one ping. update rebuilds both the cell boxes and the
 * spherical grid from the ping, its position transform and the shared config. render draws the
 * cells first and the sphere grid second.
 */
package no.torteno.promus.lsss.pick;

import com.jogamp.opengl.GL2;

import no.torteno.korona.data.model.Ping;
import no.torteno.promus.lsss.config.PromusGridConfig;
import no.torteno.tools.gl.scene.Renderable;
import no.torteno.tools.math.linalg.Transform;

public class GridLayer extends Renderable {

	private final PromusGridConfig settings;
	private final CellGridBuilder rangeLayer;
	private final SphereGridRenderer sphereGrid;

	public GridLayer(PromusGridConfig settings) {
		this.rangeLayer = new CellGridBuilder();
		this.sphereGrid = new SphereGridRenderer();
		this.settings = settings;
		setLightingEnabled(false);
	}

	/**
	 * Must run with a current GL context before the sphere grid can draw anything, since its
	 * shader programs are created here.
	 */
	public void initGl(GL2 gl) {
		sphereGrid.init(gl);
	}

	@Override
	protected void render(GL2 gl) {
		rangeLayer.drawCells(gl);
		sphereGrid.draw(gl);
	}

	public void update(Ping ts, Transform posTransform) {
		rangeLayer.buildCells(ts, posTransform, settings);
		sphereGrid.update(ts, settings, posTransform);
	}

}
