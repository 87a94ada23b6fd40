/*
 * Turns a range and a base-1 beam index into a 3D point, using that beam's row and column
 * orientation angles from the beam weights. Equality and the hash compare both orientation arrays
 * element by element. Geometries built from equal orientations therefore compare equal and hash
 * alike.
 */
package no.torteno.promus.echo;

import java.util.Arrays;

import no.torteno.korona.data.datagram.BeamWeights;
import no.torteno.tools.math.Geometry;
import no.torteno.tools.math.Angle;
import no.torteno.tools.math.geometry.Vector3;

public final class SectorGeometry {
	private final Angle[] rowModels;
	private final Angle[] columnModels;

	SectorGeometry(BeamWeights data) {
		rowModels = data.getRowOrientations();
		columnModels = data.getColumnOrientations();
	}

	/**
	 * The number of column orientations, one per beam that computePoint can index.
	 */
	public int getSize() { return columnModels.length; }

	/**
	 * @param range the range
	 * @param sample ID of the sector (base 1)
	 */
	public Vector3 computePoint(float range, int sample) {
		// Passes the column orientation as the first angle and the row orientation as the second.
		return Geometry.sphericalToVector3(range, columnModels[sample - 1].getRadians(),
				rowModels[sample - 1].getRadians());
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
		return 31 * Arrays.hashCode(rowModels) +
				Arrays.hashCode(columnModels);
	}
}
