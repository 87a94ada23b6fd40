/*
 * Details view that rebuilds its shape buffer from the selected ping elements. For each element,
 * it builds a surface model from the ping mask and the sample data, then adds a renderer for it in
 * the current diffuse color.
 */
package no.torteno.promus.lsss.aspects;

import java.util.List;

import no.torteno.korona.data.echo.PingData;
import no.torteno.korona.gui.items.Selection;
import no.torteno.promus.lsss.morphology.SurfaceModel;
import no.torteno.promus.lsss.morphology.SurfaceRenderer;
import no.torteno.tools.graphics.shapes.ShapeBuffer;
import no.torteno.tools.math.geometry.Position;
import no.torteno.tools.progress.ProgressListener;

/**
 * DetailsView class that keeps track of shapes in a {@code ShapeBuffer}.
 */
public class ShapeView extends DetailsView {

	protected final ShapeBuffer shapeBuffer = new ShapeBuffer();
	/**
	 * The color is an RGB triple held in the x, y and z of a Position, as passed to
	 * setDiffuseColor.
	 */
	private Position color = new Position(0.9f, 0.8f, 0.0f);

	public ShapeView(Section node) {
		super(node);
	}

	public void setColor(Position pos) {
		this.color = pos;
	}

	public void addShapes(Selection<PingElement> selection, PingData sample, int step) {
		// The buffer is cleared first, so it holds only the shapes of the latest selection.
		shapeBuffer.clear();

		for (PingElement element : (List<PingElement>) (List) selection.getSelectedItems()) {

			// step sets how many samples each voxel spans along the beam.
			SurfaceModel marker = VolumeCalculator.buildResult(element.getPing(), sample, step,
					new ProgressListener());

			SurfaceRenderer renderer = new SurfaceRenderer(marker);
			renderer.setDiffuseColor(color.x, color.y, color.z);

			shapeBuffer.add(renderer);
		}
	}

}
