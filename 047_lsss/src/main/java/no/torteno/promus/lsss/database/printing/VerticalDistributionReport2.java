package no.torteno.promus.lsss.database.printing;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.ReportConfiguration;
import no.torteno.tools.Formatter;
import no.torteno.tools.output.FieldWriter;

class VerticalDistributionReport2 extends ReportBase {

	/**
	 * Registers under report number 23 with the given configuration.
	 */
	VerticalDistributionReport2(ReportConfiguration db) {
		super(23, db);
	}

	@Override
	void writeHeader(PrintWriter pw, ScatterGrid3D grid) {
		writeFileHeader(pw, "2.4.0");
		pw.println("% " + "PROMUS database report 23. Vertical distribution of one species in a fixed cartesian coordinate system.");
		pw.println("% " + "The cartesian coordinate system is converted from the original spherical coordinate system. The depth-resolution");
		pw.println("% " + "is finer closest to the surface. The fixed vertical depth-channel limits [m] are: ");

		pw.print("% ");
		DecimalFormatSymbols sym = Formatter.getDecimalFormatSymbols();
		DecimalFormat df3 = new DecimalFormat("#0", sym);
		DecimalFormat df = new DecimalFormat("#0.0", sym);
		// This grid is built only to read its depthLimits; no data goes into it.
		ChannelGrid channelGrid = new ChannelGrid(0);
		for (int i = 0; i < channelGrid.depthLimits.length; i++) {
			pw.print(df.format(channelGrid.depthLimits[i]) + "; ");
		}
		pw.println();
		pw.println("% " + "Note that: sV = 4*PI*1852*1852*sv.");
		pw.println("% " + "SHIP: " + grid.getSurvey().getPlatform().findPlatformName(grid.getSurvey()) + ",  NATION: "
				+ grid.getSurvey().getPlatform().getNation().getNationName()
				+ ",  SURVEY: " + grid.getSurvey().getCompId().getSurvey() + "(" + grid.getSurvey().getSurveyTitle() + ").");
		pw.println("% " + "Description of survey: "
				+ grid.getSurvey().getSurveyDescription().replace("\n", "\n% "));
		pw.println("%");
		pw.println("% CALCULATION ");
		pw.println("%   The original storage cells are spherically shaped, and are referenced as (phi,theta,range), while the storage cell for");
		pw.println("%   this report is cartesian (x,y,z). The location of the original storage cell is converted to cartesian coordinates, and");
		pw.println("%   the measured sV-value is placed in several cartesian cells since the measured value is expected to originate from a volume");
		pw.println("%   that may cover several cartesian cells.");
		pw.println("% ALERT");
		pw.println("%   See also Print format 21. The only difference between 21 and this (23) is how the original value is placed in the cartesian cell.");

		pw.println("%");

		pw.print("% (LINE 1): ");
		pw.print("LineType[-],");
		pw.print("ScrutinizeQuality[1,2,3],");
		pw.print("StartDate[YYYYMMDD],");
		pw.print("StartTime[hhmmssxx],");
		pw.print("Duration[1/100s],");
		pw.print("StartLog[nmi],");
		pw.print("StopLog[nmi],");
		pw.print("StartLatitude[deg],");
		pw.print("StartLongitude[deg],");
		pw.print("DepthMin[m],");
		pw.print("DepthMax[m],");
		pw.print("FrequencyMin[Hz],");
		pw.print("FrequencyMax[Hz],");
		pw.print("ThresholdMin[dB],");
		pw.print("ThresholdMax[dB],");
		pw.print("AcousticCategory[-],");
		pw.print("PhiMin[deg],");
		pw.print("PhiMax[deg],");
		pw.print("ThetaMin[deg],");
		pw.print("ThetaMax[deg],");
		pw.print("RangeMin[m],");
		pw.print("RangeMax[m]");
		pw.print("...(HorDistanceMin[m],HorDistanceMax[m],...");
		pw.println();

		pw.print("% (LINE 2): ");
		pw.print("LineType[-],");
		pw.print("AthwCh[-],");
		pw.print("AthwChMin[m],");
		pw.print("AthwChMax[m],");
		pw.print("sV_Ch0_TOT[-]");
		// Channel i spans depthLimits[i-1] to depthLimits[i], so limits 0, 5, 10 give the names
		// sV_Ch1_0-5m and sV_Ch2_5-10m. Record lines may print fewer columns than are named here,
		// because they stop at maxChannel.
		for (int i = 1; i < channelGrid.depthLimits.length; i++) {
			pw.print(",sV_Ch" + i + "_" + df3.format(channelGrid.depthLimits[i - 1]) + "-" + df3.format(channelGrid.depthLimits[i]) + "m");
		}
		pw.println();
		pw.print("% (LINE 3): ");
		pw.print("LineType[-],");
		pw.print("AthwCh[-],");
		pw.print("AthwChMin[m],");
		pw.print("AthwChMax[m],");
		pw.print("Ch0_Count[-]");
		for (int i = 1; i < channelGrid.depthLimits.length; i++) {
			pw.print(",Ch" + i + "_Count");
		}
		pw.println();
		pw.println();
	}

	@Override
	void writeRecord(PrintWriter pw, ScatterGrid3D grid, int ch) {
		DecimalFormatSymbols sym = Formatter.getDecimalFormatSymbols();
		DecimalFormat df3 = new DecimalFormat("#0", sym);
		DecimalFormat df = new DecimalFormat("#0.0", sym);
		DecimalFormat df2 = new DecimalFormat("#0.00", sym);
		DecimalFormat df0 = new DecimalFormat("#0.000", sym);
		DecimalFormat df5 = new DecimalFormat("#0.00000", sym);

		float sv[][][][] = grid.getSv();
		float deltaTheta = grid.getScatter().getThetaDelta();
		float deltaPhi = grid.getScatter().getPhiDelta();
		float deltaRange = grid.getScatter().getRangeDelta();
		float thetaMin = grid.getScatter().getThetaMin();
		float thetaMax = grid.getScatter().getThetaMax();
		int nPhi = grid.getPhiIndexMin();
		int nRange = grid.getRangeIndexMax();
		float trDepth = grid.getScatter().getTransducerDepth();
		float thetaLo = 60f;
		float thetaHi = 120f;
		// Narrows the fixed 60–120 degree theta window to the scatter's own range. For example,
		// thetaMin 45 and thetaMax 100 give 60 to 100.
		thetaLo = Math.max(thetaLo, thetaMin);
		thetaHi = Math.min(thetaHi, thetaMax);

		//.:: Calculate channel values ::
		ChannelGrid channelGrid = new ChannelGrid(5);
		// Clears before accumulating, so the sums and counts read below hold only this record's
		// data.
		channelGrid.clear();
		channelGrid.accumulate(sv, deltaTheta, deltaPhi, deltaRange, nPhi, thetaLo, thetaHi, nRange, trDepth);
		// Both arrays are read as [category][athwart channel][depth channel], and depth index 0
		// holds the total.
		float[][][] voff3 = channelGrid.getSums();
		float[][][] count3 = channelGrid.getCounts();

		//.::Determine the maximum true depth index::
		int maxChannel = channelGrid.depthLimits.length - 1;
		for (int j = channelGrid.depthLimits.length - 1; j > 0; j--) {
			if (count3[0][0][j] > 0f) {
				maxChannel = j;
				break;
			}
		}

		//.:: Print(1): ReportRecord for each survey/species filter ::
		pw.print("1");
		FieldWriter.write(pw, grid.getScatter().getQuality());
		FieldWriter.write(pw, grid.getScatter().getCompId().getObservationDate());
		FieldWriter.write(pw, grid.getScatter().getCompId().getObservationTime());
		FieldWriter.write(pw, grid.getDuration());
		FieldWriter.write(pw, df2.format(grid.getObservation().getDistance()));
		// The stop log is the start distance plus the grid's distance interval.
		FieldWriter.write(pw, df2.format(grid.getObservation().getDistance() + grid.getDistanceInterval()));
		FieldWriter.write(pw, df5.format(grid.getObservation().getLatitude()));
		FieldWriter.write(pw, df5.format(grid.getObservation().getLongitude()));
		FieldWriter.write(pw, df0.format(grid.getDepthMin()));
		FieldWriter.write(pw, df0.format(grid.getDepthMax()));
		// Any frequency not strictly between 0 and 123456789 is printed as 0.
		FieldWriter.write(pw, df.format(validOrZero(grid.getFrequencyMin())));
		FieldWriter.write(pw, df.format(validOrZero(grid.getFrequencyMax())));
		// Negates the threshold before the check so that negative dB values can pass, then negates
		// it back. For example, -70 becomes 70, passes the check, and prints as -70.000.
		FieldWriter.write(pw, df0.format((-1.0d) * validOrZero(-1.0d * grid.getThresholdMin())));
		FieldWriter.write(pw, df0.format((-1.0d) * validOrZero(-1.0d * grid.getThresholdMax())));
		FieldWriter.write(pw, grid.getCategory(ch).getCompId().getAcousticCategory());
		FieldWriter.write(pw, df0.format(grid.getPhiMin()));
		FieldWriter.write(pw, df0.format(grid.getPhiMax()));
		FieldWriter.write(pw, df0.format(grid.getThetaMin()));
		FieldWriter.write(pw, df0.format(grid.getThetaMax()));
		FieldWriter.write(pw, df.format(grid.getRangeMin()));
		FieldWriter.write(pw, df.format(grid.getRangeMax()));
		pw.println();

		//.:: Print(2): ReportRecord for channel_grid ::
		for (int j = 0; j < channelGrid.channelLimits.length; j++) {
			// From channel 2 on, stops once the channel's midpoint lies beyond the grid's maximum
			// range. For example, limits 10 and 20 give a midpoint of 15; if rangeMax is 12,
			// output ends before that channel. Channels 0 and 1 are always printed.
			if (j > 1) {
				double THR = (channelGrid.channelLimits[j] - channelGrid.channelLimits[j - 1]) / 2.0d;
				if ((channelGrid.channelLimits[j] - THR) > grid.getRangeMax()) {
					break;
				}
			}
			pw.print("2");
			FieldWriter.write(pw, j);
			// Channel 0 is the whole athwart extent, from the first limit to the last.
			if (j == 0) {
				FieldWriter.write(pw, df3.format(channelGrid.channelLimits[0]));
				FieldWriter.write(pw, df3.format(channelGrid.channelLimits[channelGrid.channelLimits.length - 1]));
			} else {
				FieldWriter.write(pw, df3.format(channelGrid.channelLimits[j - 1]));
				FieldWriter.write(pw, df3.format(channelGrid.channelLimits[j]));
			}
			// The converted total comes first, then the per-depth values.
			FieldWriter.write(pw, df5.format(voff3[ch][j][0]));
			for (int k = 1; k <= maxChannel; k++) {
				FieldWriter.write(pw, df5.format(voff3[ch][j][k]));
			}
			pw.println();
		}

		//.:: Print(3): ReportRecord for channel_grid ::
		for (int j = 0; j < channelGrid.channelLimits.length; j++) {
			if (j > 1) {
				double THR = (channelGrid.channelLimits[j] - channelGrid.channelLimits[j - 1]) / 2.0d;
				if ((channelGrid.channelLimits[j] - THR) > grid.getRangeMax()) {
					break;
				}
			}
			pw.print("3");
			FieldWriter.write(pw, j);
			if (j == 0) {
				FieldWriter.write(pw, df3.format(channelGrid.channelLimits[0]));
				FieldWriter.write(pw, df3.format(channelGrid.channelLimits[channelGrid.channelLimits.length - 1]));
			} else {
				FieldWriter.write(pw, df3.format(channelGrid.channelLimits[j - 1]));
				FieldWriter.write(pw, df3.format(channelGrid.channelLimits[j]));
			}
			// Counts are printed with no decimals, so DecimalFormat rounds any fractional count.
			FieldWriter.write(pw, df3.format(count3[ch][j][0]));
			for (int k = 1; k <= maxChannel; k++) {
				FieldWriter.write(pw, df3.format(count3[ch][j][k]));
			}
			pw.println();
		}
	}

	/**
	 * Returns v only when it is strictly between 0 and 123456789. Anything else, including NaN
	 * (which fails both comparisons), becomes 0.
	 */
	private static double validOrZero(double v) {
		return ((v > 0d) && (v < 123456789e0)) ? v : 0d;
	}

}
