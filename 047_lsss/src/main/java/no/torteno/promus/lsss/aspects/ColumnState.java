package no.torteno.promus.lsss.aspects;

import no.torteno.korona.data.echo.PingData;
import no.torteno.korona.data.echo.TimeSlot;
import no.torteno.promus.model.PingPositionCalculator;
import no.torteno.tools.math.geometry.Matrix;

/**
 * State of one ping: its time slot, the projection and the matrix of the
 * projected ping.
 */
public class ColumnState {

	private final TimeSlot header;
	private final Matrix matrix;
	private final PingPositionCalculator projection;

	/**
	 * Both the sample and the projection must be non-null.
	 */
	public ColumnState(PingData sample, PingPositionCalculator projection) {
		this.header = sample.getTimeSlot();
		this.projection = projection;

		// The ping is projected once, here, and only the matrix is kept. The projection itself is
		// kept for later callers.
		this.matrix = projection.project(sample).getMatrix();
	}

	public TimeSlot getHeader() {
		return header;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	public PingPositionCalculator getProjection() {
		return projection;
	}
}
