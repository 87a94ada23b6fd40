package no.torteno.promus.echo;

import java.util.Arrays;

import no.torteno.korona.data.records.BeamData;
import no.torteno.tools.math.Orientation;
import no.torteno.tools.math.Projection;
import no.torteno.tools.math.geometry.Point;

/**
 * Per-beam orientations. equals and hashCode compare array contents, so geometries with equal
 * orientations are equal.
 */
public final class SectorGeometry {
	private final Orientation[] rowModels;
	private final Orientation[] columnModels;

	SectorGeometry(BeamData data) {
		rowModels = data.getRowOrientations();
		columnModels = data.getColumnOrientations();
	}

	/**
	 * The number of column orientations.
	 */
	public int getSize() { return columnModels.length; }

	/**
	 * @param range the range
	 * @param sample ID of the sector (base 1)
	 */
	public Point computePoint(float range, int sample) {
		// sample is base 1, so 0 throws ArrayIndexOutOfBoundsException.
		return Projection.project(range, rowModels[sample - 1],
				columnModels[sample - 1]);
	}

	@Override public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SectorGeometry)) {
			return false;
		}

		SectorGeometry that = (SectorGeometry) o;

		return Arrays.equals(rowModels, that.rowModels) &&
				Arrays.equals(columnModels, that.columnModels);
	}

	@Override public int hashCode() {
		// Consistent with equals, since both use the same two arrays.
		return 31 * Arrays.hashCode(rowModels) +
				Arrays.hashCode(columnModels);
	}
}
