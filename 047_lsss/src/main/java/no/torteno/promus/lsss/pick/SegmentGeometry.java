/*
 * Turns the occupied cells of a grid into box positions placed around the coordinate of a school's
 * time slot. The constructor projects that coordinate into the grid's origin projection to get the
 * center, and it takes the cell sizes in metres and the layer thickness as the size of every box.
 * getEdges walks every column and every depth index in it. It returns a new list of (position,
 * size) pairs on each call, so the result matches the grid's cells at the moment of the call.
 */
package no.torteno.promus.lsss.pick;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import no.torteno.korona.data.model.TimeSlot;
import no.torteno.promus.lsss.grid.AbstractGrid;
import no.torteno.promus.lsss.grid.CellKey;
import no.torteno.promus.lsss.grid.Column;
import no.torteno.promus.lsss.school.School;
import no.torteno.tools.Pair;
import no.torteno.tools.geo.CoordinateTransforms;
import no.torteno.tools.geo.Projection;
import no.torteno.tools.math.linalg.Position;

public class SegmentGeometry {

	private final AbstractGrid sliceSource;
	private final School sceneModel;
	private final float scaleX;
	private final float scaleY;
	private final float scaleZ;
	private final Position scale;
	private final Position center;

	public SegmentGeometry(School sceneModel, AbstractGrid sliceSource) {
		this.sceneModel = sceneModel;
		this.sliceSource = sliceSource;
		TimeSlot ts = sceneModel.getTimeSlot();
		Projection proj = sliceSource.getOrigin();
		Point2D coord = CoordinateTransforms.toProjected(ts.getCoordinate(), proj);
		center = new Position((float) coord.getX(), (float) coord.getY(), 0);
		this.scaleX = (float) sliceSource.getCellSizeLonMeters();
		this.scaleY = (float) sliceSource.getCellSizeLatMeters();
		this.scaleZ = (float) sliceSource.getZThickness();
		this.scale = new Position(scaleX, scaleY, scaleZ);
	}

	public School getSceneModel() {
		return sceneModel;
	}

	public List<Pair<Position, Position>> getEdges() {
		List<Pair<Position, Position>> edges = new ArrayList<>();
		for (Map.Entry<CellKey, Column> entrySet : sliceSource.getCells().entrySet()) {
			CellKey key = entrySet.getKey();
			// Horizontal offset of the column from the center: cell key (2, -1) with 10 m cells
			// gives (20, -10).
			float x = key.x * scaleX;
			float y = key.y * scaleY;
			Column column = entrySet.getValue();
			Map<Integer, ?> cells = column.getCells();
			for (Integer d : cells.keySet()) {
				// Depth index d runs downward from the center's z of 0: with a thickness of 5, d =
				// 3 puts the box at z = -15.
				Position position = center.add(x, y, -scaleZ * d);
				edges.add(Pair.of(position, scale));
			}
		}
		return edges;
	}

	public Position getCenter() {
		return center;
	}

}
