/*
 * Parses a configuration datagram's XML into sensor settings and a beam grid, then answers index
 * and angle questions about that grid. Beams are numbered from 1 in row-major order with
 * sectorSize beams to a row, so index = row * sectorSize + col + 1, where row and col count from
 * 0. The constructor reads the XML parts and derives the grid size from the beam weights. It then
 * builds the SectorGeometry and its vertex cache, and precomputes edge angles for the first row
 * and the first column. parse is the entry point and returns null when a part is missing or
 * parsing fails.
 */
package no.torteno.promus.echo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import no.torteno.korona.data.datagram.BeamArrays;
import no.torteno.promus.storage.depth.model.DepthTile;
import no.torteno.korona.data.datagram.BeamWeights;
import no.torteno.korona.data.datagram.Calibration;
import no.torteno.korona.data.datagram.FrequencyInfo;
import no.torteno.korona.data.datagram.GeneralInfo;
import no.torteno.korona.data.datagram.Datagram;
import no.torteno.korona.data.datagram.DatagramParseException;
import no.torteno.korona.data.datagram.ConfigurationDatagram;
import no.torteno.korona.data.datagram.XmlHelper;
import no.torteno.promus.core.detection.model.BeamProfile;
import no.torteno.promus.ping.BeamVertexCache;
import no.torteno.tools.logging.Log;
import no.torteno.tools.math.Angle;
import no.torteno.tools.math.geometry.Vector3;

import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

public class EchoConfiguration implements BeamProfile, DepthTile {
	private static final String
			CONFIGURATION_TAG = "Configuration";
	private static final String GENERAL_TAG = "General";
	private static final String FREQUENCY_TAG = "Frequency";
	private static final String SECTOR_TAG = "Sector";
	private static final String BEAM_WEIGHTS_TAG = "BeamWeights";
	private static final String BEAM_ARRAYS_TAG = "BeamArrays";
	private static final String CALIBRATION_TAG = "Calibration";
	/**
	 * The source datagram, kept so toRecords can emit it again and toDataRecord can reparse it.
	 */
	private final ConfigurationDatagram document;
	private final GeneralInfo general;
	private final FrequencyInfo frequency;
	private final SectorTag sector;
	private final Calibration calibration;
	private final BeamArrays beamArrays;
	private final BeamWeights beamWeights;
	/**
	 * Beams per row: the total beam count divided by the number of rows in the weights; e.g. 256
	 * beams over 8 rows gives 32.
	 */
	private final int sectorSize;
	private final SectorGeometry geometry;
	private final BeamVertexCache vertexCache;
	/**
	 * Edge angles in degrees from toBoundaries over the first row's horizontal angles, giving
	 * sectorSize + 1 entries.
	 */
	private final List<Float> rowAngles;
	/**
	 * Edge angles in degrees from toBoundaries over each row's first vertical angle, giving one
	 * entry more than the row count.
	 */
	private final List<Float> colAngles;

	/**
	 * Only a NumberFormatException from the XML parts is wrapped as DatagramParseException here;
	 * index errors from the grid steps below reach parse directly.
	 */
	private EchoConfiguration(ConfigurationDatagram input) {
		this.document = input;
		Element rootElement = input.getDocument().getRootElement();
		try {
			Element config = XmlHelper
					.getChild(rootElement, CONFIGURATION_TAG);
			general = new GeneralInfo(XmlHelper
					.getChild(config, GENERAL_TAG));
			frequency = new FrequencyInfo(XmlHelper
					.getChild(config, FREQUENCY_TAG));
			sector = (SectorTag) XmlHelper.parse(
					config, new SectorTag());
			calibration = new Calibration(XmlHelper.getChild(
					rootElement, CALIBRATION_TAG));
			beamWeights = new BeamWeights(XmlHelper.getChild(rootElement, BEAM_WEIGHTS_TAG));
			beamArrays = new BeamArrays(XmlHelper
					.getChild(rootElement, BEAM_ARRAYS_TAG));
		} catch (NumberFormatException ex) {
			throw new DatagramParseException("Error parsing CON1", ex);
		}
		// Integer division, so the grid takes the beams as split evenly over the rows.
		sectorSize = beamWeights.beams.length / beamWeights.rows.length;
		geometry = new SectorGeometry(beamWeights);
		vertexCache = BeamVertexCache.get(geometry);
		// toBoundaries reads angles[1] and the second-to-last entry, so a grid with fewer than two
		// beams per row or fewer than two rows throws an index error, which parse logs.
		rowAngles = toBoundaries(getFirstRowAngles());
		colAngles = toBoundaries(getFirstColumnAngles());
	}

	private float[] getFirstRowAngles() {
		// The first row is the first sectorSize entries, because beams are stored row by row.
		return Arrays.copyOfRange(beamWeights.horizontalAngles, 0, sectorSize);
	}

	/**
	 * Collects one vertical angle per row by stepping sectorSize through the array; e.g.
	 * sectorSize 4 and 12 angles reads entries 0, 4 and 8.
	 */
	private float[] getFirstColumnAngles() {
		float[] result = new float[beamWeights.verticalAngles.length / sectorSize];
		int j = 0;
		for (int i = 0; i < beamWeights.verticalAngles.length; i += sectorSize) {
			result[j] = beamWeights.verticalAngles[i];
			j++;
		}
		return result;
	}

	// Cell edges: midpoints between neighbouring angles, extrapolated by half
	// a step at both ends.
	private static List<Float> toBoundaries(float[] angles) {
		// For angles 10, 20, 30 this gives edges 5, 15, 25, 35: n angles always yield n + 1 edges.
		float bottomLimit = angles[0] - 0.5f * (angles[1] - angles[0]);
		float topLimit = angles[angles.length - 1] +
				0.5f * (angles[angles.length - 1] - angles[angles.length - 2]);
		List<Float> result = new ArrayList<>();
		result.add(bottomLimit);
		for (int i = 0; i < angles.length - 1; i++) {
			result.add(0.5f * (angles[i] + angles[i + 1]));
		}
		result.add(topLimit);
		return result;
	}

	/**
	 * Checks for every required element first, so a datagram without this configuration gives null
	 * without an exception; parse and index errors are logged as warnings and also give null.
	 */
	@Nullable
	public static EchoConfiguration parse(ConfigurationDatagram d) {
		if (hasConfiguration(d.getDocument().getRootElement())) {
			try {
				return new EchoConfiguration(d);
			} catch (DatagramParseException | IndexOutOfBoundsException e) {
				Log.LOGGER.log(Level.WARNING, e.getMessage(), e);
			}
		}
		return null;
	}

	/**
	 * Matches the lookups the constructor makes, so documents lacking any part are skipped before
	 * parsing starts.
	 */
	private static boolean hasConfiguration(Element root) {
		Element config = root.element(CONFIGURATION_TAG);
		return config != null &&
				config.element(GENERAL_TAG) != null &&
				config.element(FREQUENCY_TAG) != null &&
				config.element(SECTOR_TAG) != null &&
				root.element(BEAM_WEIGHTS_TAG) != null &&
				root.element(BEAM_ARRAYS_TAG) != null &&
				root.element(CALIBRATION_TAG) != null;
	}

	public GeneralInfo getGeneral() { return general; }

	public FrequencyInfo getFrequency() { return frequency; }

	public SectorTag getSector() { return sector; }

	public Calibration getCalibration() {
		return calibration;
	}

	public BeamWeights getBeamWeights() { return beamWeights; }

	public BeamArrays getBeamArrays() {
		return beamArrays;
	}

	/**
	 * Moves one row on by adding sectorSize and gives -1 only when the result passes the beam
	 * count; with 12 beams and sectorSize 4, index 8 gives 12 and index 9 gives -1.
	 */
	public int nextRowIndex(int index) {
		int result = index + getSectorSize();
		if (result > getBeamWeights().verticalAngles.length) {
			result = -1;
		}
		return result;
	}

	/**
	 * Gives -1 when index is the first beam of its row, i.e. index - 1 divisible by sectorSize;
	 * with sectorSize 4, index 5 gives -1 and index 6 gives 5.
	 */
	public int previousColumnIndex(int index) {
		if ((index - 1) % getSectorSize() == 0) {
			return -1;
		} else {
			return index - 1;
		}
	}

	/**
	 * Subtracts sectorSize and gives -1 when the result is 0 or below; with sectorSize 4, index 5
	 * gives 1 and index 4 gives -1.
	 */
	public int previousRowIndex(int index) {
		int result = index - getSectorSize();
		if (result <= 0) {
			result = -1;
		}
		return result;
	}

	/**
	 * Gives -1 when the step would start a new row; with sectorSize 4, index 4 gives -1 because 5
	 * - 1 is divisible by 4, and index 3 gives 4.
	 */
	public int nextColumnIndex(int index) {
		int result = index + 1;
		if ((result - 1) % getSectorSize() == 0) {
			result = -1;
		}
		return result;
	}

	public int getSampleCount() {
		return beamWeights.verticalAngles.length;
	}

	public int getSectorSize() { return sectorSize; }

	public int getRowCount() { return getSampleCount() / getSectorSize(); }

	/** The columns of the ping's grid: one per sector position. */
	@Override
	public int getColumnCount() { return getSectorSize(); }

	/**
	 * Column 2 and row 1 with sectorSize 4 give 7; columnOf and rowOf undo this.
	 */
	public int toIndex(int col, int row) {
		return row * getSectorSize() + col + 1;
	}

	/** The beam's index (base 1) at a column of a fan, both base 0: {@link #toIndex}, a fan being a row. */
	public int getBeamIndex(int col, int fan) {
		return toIndex(col, fan);
	}

	/** The last fan, base 1: fans are the rows. */
	public int getLastFan() {
		return getRowCount();
	}

	public int columnOf(int index) {
		// Index 7 with sectorSize 4 gives column 2.
		return (index - 1) % getSectorSize();
	}

	public int rowOf(int index) {
		// Index 7 with sectorSize 4 gives row 1.
		return (index - 1) / getSectorSize();
	}

	public Vector3 pointAt(int index) {
		// The beam's direction as the point at range 1.
		return getSectorPoint(1, index);
	}

	public double getRowAngleRad(int column) {
		// Takes a base-1 index into horizontalAngles (degrees), negates it and converts to
		// radians; e.g. 30 degrees gives about -0.524.
		return (Math.PI / 180.0) * -getBeamWeights().horizontalAngles[column - 1];
	}

	public double getColumnAngleRad(int row) {
		// (row - 1) % sectorSize is the position of a base-1 index within its row; this picks that
		// position's lower edge from rowAngles, negated and in radians.
		return (Math.PI / 180.0) * -rowAngles.get((row - 1) % sectorSize);
	}

	public double getColumnEdgeRad(int row) {
		// The edge one entry later than getColumnAngleRad, i.e. the same cell's other boundary.
		return (Math.PI / 180.0) * -rowAngles.get((row - 1) % sectorSize + 1);
	}

	public double[] getColumnAnglesRad() {
		// All sectorSize + 1 horizontal edges in rowAngles order, negated and in radians.
		double[] result = new double[rowAngles.size()];
		int j = 0;
		for (float rowAngle : rowAngles) {
			result[j] = (Math.PI / 180.0) * -rowAngle;
			j++;
		}
		return result;
	}

	public double getRowElevationRad(int column) {
		// Gives 90 minus the base-1 index's vertical angle, in radians; e.g. 60 degrees gives
		// pi/6.
		return (Math.PI / 180.0) *
				(90 - getBeamWeights().verticalAngles[column - 1]);
	}

	public double getSectorElevationRad(int row) {
		// (row - 1) / sectorSize is the base-0 row of a base-1 index; this picks that row's edge
		// from colAngles as 90 minus the angle, in radians.
		return (Math.PI / 180.0) *
				(90 - colAngles.get((row - 1) / sectorSize));
	}

	public double getNextSectorElevationRad(int row) {
		// The colAngles edge one entry later than getSectorElevationRad, i.e. the row's other
		// boundary.
		return (Math.PI / 180.0) *
				(90 - colAngles.get((row - 1) / sectorSize + 1));
	}

	public double[] getSectorElevationsRad() {
		// All row-count + 1 vertical edges as 90 minus the angle, in radians.
		double[] result = new double[colAngles.size()];
		int j = 0;
		for (float colAngle : colAngles) {
			result[j] = (Math.PI / 180.0) * (90 - colAngle);
			j++;
		}
		return result;
	}

	public double getStepRad() {
		// The signed span between the two extrapolated horizontal outer edges, not the spacing
		// between neighbouring columns.
		return getUpperEdgeRad() - getLowerEdgeRad();
	}

	public double getLastRowAngleRad() {
		return getRowAngleRad(getSectorSize());
	}

	public double getFirstAngleRad() { return getRowAngleRad(1); }

	// Outer edge of the last column, extrapolated by half a step.
	public double getLowerEdgeRad() {
		// With a the second-to-last angle and b the last, 1.5b - 0.5a = b + (b - a) / 2; e.g. -0.4
		// and -0.5 give -0.55.
		return 1.5 * getRowAngleRad(getSectorSize()) - 0.5 *
				getRowAngleRad(getSectorSize() - 1);
	}

	// Outer edge of the first column, extrapolated by half a step.
	public double getUpperEdgeRad() {
		return 1.5 * getRowAngleRad(1) - 0.5 * getRowAngleRad(2);
	}

	public double getRangeRad() {
		// The signed vertical span between the extrapolated outer edges of the first and last
		// rows.
		return getUpperSectorEdge() - getLowerSectorEdge();
	}

	public double getLastAngleRad() {
		// Elevation of the last beam, index sectorSize * rowCount.
		return getRowElevationRad(getSectorSize() * getRowCount());
	}

	public double getFirstSectorAngle() { return getRowElevationRad(1); }

	public double getLowerSectorEdge() {
		// Extrapolates half a step past the last beam, using the last beams of the last two rows,
		// indices sectorSize * rowCount and sectorSize * (rowCount - 1).
		return 1.5 * getRowElevationRad(getSectorSize() * getRowCount()) -
				0.5 *
						getRowElevationRad(getSectorSize() *
								(getRowCount() - 1));
	}

	public double getUpperSectorEdge() {
		// Extrapolates half a step before beam 1, using beam 1 and beam sectorSize + 1, the first
		// beams of rows one and two.
		return 1.5 * getRowElevationRad(1) -
				0.5 * getRowElevationRad(getSectorSize() + 1);
	}

	/** The native horizontal step between columns, in radians (its size). */
	public float getDefaultTheta() {
		return Math.abs(getRowStepDeg());
	}

	/** The native vertical step between rows, in radians (its size). */
	public float getDefaultPhi() {
		return Math.abs(getColumnStepDeg());
	}

	public float getRowStepDeg() {
		// Average spacing between neighbouring columns, in the radian units of getRowAngleRad:
		// first minus last angle over sectorSize - 1 gaps. With one beam per row, the first angle
		// itself is returned.
		return (float) (getSectorSize() <= 1 ?
				getFirstAngleRad() :
				(getFirstAngleRad() - getLastRowAngleRad()) / (getSectorSize() -
						1));
	}

	public float getColumnStepDeg() {
		// Same for rows: first minus last beam elevation over rowCount - 1 gaps; e.g. 1.0 and 0.4
		// over 4 rows give 0.2.
		return getRowCount() <= 1 ?
				(float) getFirstSectorAngle() :
				(float) (getFirstSectorAngle() - getLastAngleRad()) / (getRowCount() -
						1);
	}

	private int findColumn(float sectorAngleRad) {
		// Gives -1 outside the vertical edges. Otherwise it scans the first beam of each row and
		// gives the base-1 row whose elevation is nearest; on a tie the earlier row wins.
		if (sectorAngleRad < getLowerSectorEdge() ||
				sectorAngleRad > getUpperSectorEdge()) {
			return -1;
		}

		int nRows = getRowCount();
		int best = -1;
		double bestDiff = Double.MAX_VALUE;
		for (int i = 1; i <= nRows; i++) {
			double rowAngleRad = getRowElevationRad(toIndex(0, i - 1));
			double diff = Math.abs(rowAngleRad - sectorAngleRad);
			if (diff < bestDiff) {
				best = i;
				bestDiff = diff;
			}
		}
		return best;
	}

	private int findRow(float range) {
		// Gives -1 outside the horizontal edges. Otherwise it gives the base-1 position in the
		// first row whose horizontal angle is nearest; on a tie the earlier one wins.
		if (range < getLowerEdgeRad() || range > getUpperEdgeRad()) {
			return -1;
		}

		int nCols = getSectorSize();
		int best = -1;
		double bestDiff = Double.MAX_VALUE;
		for (int i = 1; i <= nCols; i++) {
			double colAngle = getRowAngleRad(toIndex(i - 1, 0));
			double diff = Math.abs(colAngle - range);
			if (diff < bestDiff) {
				best = i;
				bestDiff = diff;
			}
		}
		return best;
	}

	public int findIndex(float range, float sectorAngleRad) {
		// findRow yields a base-1 position within a row and findColumn a base-1 row; toIndex takes
		// them in that order, so the result is the nearest beam's base-1 index, or -1 if either
		// angle lies outside the edges.
		int row = findRow(range);
		if (row == -1) {
			return -1;
		}

		int col = findColumn(sectorAngleRad);
		if (col == -1) {
			return -1;
		}

		return toIndex(row - 1, col - 1);
	}

	public boolean isEdge(int i) {
		// True when any of the four neighbour steps gives -1, i.e. the beam lies on the grid's
		// border.
		return nextRowIndex(i) == -1 ||
				previousRowIndex(i) == -1 ||
				previousColumnIndex(i) == -1 ||
				nextColumnIndex(i) == -1;
	}

	/** The beam's direction as its angle off the vertical (0 up: {@link #getRowElevationRad}), in radians; the index is base 1. */
	public double getBeamAngle(int index) {
		return getRowElevationRad(index);
	}

	/** The horizontal angle from the outer edge of the first column to that of the last, in radians. */
	public double getHorizontalOpeningAngle() {
		return Math.abs(getUpperEdgeRad() - getLowerEdgeRad());
	}

	/** The vertical angle from the outer edge of the first row to that of the last, in radians. */
	public double getVerticalOpeningAngle() {
		return Math.abs(getUpperSectorEdge() - getLowerSectorEdge());
	}

	public Angle getRowModel(int row) {
		// Base-1 lookup into the weights' row orientations.
		return beamWeights.getRowOrientations()[row - 1];
	}

	public Angle getColumnModel(int col) {
		// Base-1 lookup into the weights' column orientations.
		return beamWeights.getColumnOrientations()[col - 1];
	}

	public Vector3 getSectorPoint(float range, int sample) {
		// SectorGeometry takes the same base-1 beam index.
		return geometry.computePoint(range, sample);
	}

	/** Every beam of every row: {@link #getSampleCount()}. */
	@Override
	public int getBeamCount() {
		return getSampleCount();
	}

	@Override
	public int getLastBeamIndex() {
		// Equal to the beam count because indices start at 1.
		return getSampleCount();
	}

	/** {@link #getSectorPoint(float, int)}. */
	@Override
	public Vector3 getPoint(float range, int beam) {
		return getSectorPoint(range, beam);
	}

	/** {@link #getPoint(float, int)}: the beam's point at that range. */
	public Vector3 getPosition(float range, int beam) {
		return getPoint(range, beam);
	}

	public BeamVertexCache getVertexCache() { return vertexCache; }

	public List<Datagram> toRecords() {
		// Emits only the source configuration datagram, unchanged.
		return Collections.singletonList(document);
	}

	public EchoConfiguration toDataRecord() {
		// Parses the stored datagram again into a new instance; it parsed once already, so the
		// assert expects a non-null result.
		EchoConfiguration result = parse(document);
		assert result != null;
		return result;
	}
}
