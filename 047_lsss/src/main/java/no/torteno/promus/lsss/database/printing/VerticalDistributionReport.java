/*
 * Writes database report 21 for one acoustic category, moving the grid's phi/theta/range sV into
 * fixed depth channels with ChannelGrid. writeHeader prints '%'-prefixed description lines, the
 * fixed depth-channel limits and one column label per channel, reading the limits from a
 * ChannelGrid of its own. writeData limits theta to 60 to 120 degrees, has a ChannelGrid
 * accumulate the grid's sacs, and prints one type 1 line of interval and min/max settings. It then
 * prints type 2 lines of sV and type 3 lines of counts, one per row, until the rows pass the
 * grid's maximum range.
 */
package no.torteno.promus.lsss.database.printing;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.ReportDatabase;
import no.torteno.tools.Formatter;
import no.torteno.tools.text.FieldWriter;

/**
 * Report 21. Vertical distribution of one species in a fixed cartesian
 * coordinate system. The cartesian coordinate system is converted from the
 * original spherical coordinate system. The depth-resolution is finer closest
 * to the surface.
 *
 */
class VerticalDistributionReport extends ReportBase {

    /**
     * Passes report number 21 and the database to ReportBase.
     */
    VerticalDistributionReport(ReportDatabase db) {
        super(21, db);
    }

    @Override
    void writeHeader(PrintWriter writer, ScatterGrid3D grid) {
        writeFileHeader(writer, "2.4.0");
        writer.println("% PROMUS database report 21. Vertical distribution of one species in a fixed cartesian coordinate system.");
        writer.println("% The cartesian coordinate system is converted from the original spherical coordinate system. The depth-resolution");
        writer.println("% is finer closest to the surface. The fixed vertical depth-channel limits [m] are: ");
        writer.print("% ");
        DecimalFormatSymbols dfs = Formatter.getDecimalFormatSymbols();
        DecimalFormat df = new DecimalFormat("#0", dfs);
        DecimalFormat dfa = new DecimalFormat("#0.0", dfs);
        // This ChannelGrid is built only to read its depthLimits; it is constructed with 0, while
        // writeData builds its own with 5.
        ChannelGrid channelGrid = new ChannelGrid(0);
        // Every limit is printed with one decimal and a trailing '; ', so limits 0, 5, 10 give
        // '0.0; 5.0; 10.0; '.
        for (int i = 0; i < channelGrid.depthLimits.length; i++) {
            writer.print(dfa.format(channelGrid.depthLimits[i]) + "; ");
        }
        writer.println();
        writer.println("% Note that: sV = 4*PI*1852*1852*sv.");
        writer.println("% SHIP: " + grid.getSurvey().getPlatform().findPlatformName(grid.getSurvey())
                + ",  NATION: " + grid.getSurvey().getPlatform().getNation().getNationName()
                + ",  SURVEY: " + grid.getSurvey().getCompId().getSurvey()
                + "(" + grid.getSurvey().getSurveyTitle() + ").");
        // As in the other reports, each newline in the description gets '% ' after it so
        // continuation lines stay comment lines.
        writer.println("% Description of survey: " + grid.getSurvey().getSurveyDescription().replace("\n", "\n% "));
        writer.println("%");
        writer.print("% (LINE 1): LineType[-],ScrutinizeQuality[1,2,3],StartDate[YYYYMMDD],StartTime[hhmmssxx],Duration[1/100s],");
        writer.print("StartLog[nmi],StopLog[nmi],StartLatitude[deg],");
        writer.print("StartLongitude[deg],DepthMin[m],DepthMax[m],FrequencyMin[Hz],FrequencyMax[Hz],");
        writer.print("ThresholdMin[dB],ThresholdMax[dB],AcousticCategory[-],");
        writer.print("PhiMin[deg],PhiMax[deg],");
        writer.print("ThetaMin[deg],ThetaMax[deg],");
        writer.print("RangeMin[m],RangeMax[m]");
        writer.print("...(HorDistanceMin[m],HorDistanceMax[m],...");
        writer.println();
        writer.print("% (LINE 2): LineType[-],AthwCh[-],AthwChMin[m],AthwChMax[m],");
        writer.print("sV_Ch0_TOT[-]");
        // Labels are built from consecutive limits starting at index 1, so n limits give n-1 depth
        // columns after the total; limits 0, 5, 10 produce ',sV_Ch1_0-5m,sV_Ch2_5-10m'.
        for (int i = 1; i < channelGrid.depthLimits.length; i++) {
            writer.print(",sV_Ch" + i + "_" + df.format(channelGrid.depthLimits[i - 1]) + "-" + df.format(channelGrid.depthLimits[i]) + "m");
        }
        writer.println();
        writer.print("% (LINE 3): LineType[-],AthwCh[-],AthwChMin[m],AthwChMax[m],");
        writer.print("Ch0_Count[-]");
        for (int i = 1; i < channelGrid.depthLimits.length; i++) {
            writer.print(",Ch" + i + "_Count");
        }
        writer.println();
        writer.println();
    }

    @Override
    void writeData(PrintWriter writer, ScatterGrid3D grid, int ca) {
        DecimalFormatSymbols dfs = Formatter.getDecimalFormatSymbols();
        DecimalFormat df = new DecimalFormat("#0", dfs);
        DecimalFormat dfa = new DecimalFormat("#0.0", dfs);
        DecimalFormat dfb = new DecimalFormat("#0.00", dfs);
        DecimalFormat dfc = new DecimalFormat("#0.000", dfs);
        DecimalFormat dfd = new DecimalFormat("#0.00000", dfs);
        float[][][][] sacs = grid.getSacs();
        float copyDeltaDegTheta = grid.getScatter().getThetaDelta();
        float copyDeltaDegPhi = grid.getScatter().getPhiDelta();
        float copyDeltaRange = grid.getScatter().getRangeDelta();
        float minimumDegThetaFromZero = grid.getScatter().getThetaMin();
        float maximumDegThetaFromZero = grid.getScatter().getThetaMax();
        int minimumIndexPhiFromZero = grid.getPhiIndexMin();
        int maximumIndexRangeFromZero = grid.getRangeIndexMax();
        float transducerDepth = grid.getScatter().getTransducerDepth();
        float minimumDegTheta = 60f; // Minimum limit
        float maximumDegTheta = 120f; // Maximum limit
        // The theta window starts as 60 to 120 degrees and is narrowed to the survey's own theta
        // range. ThetaMin 45 and ThetaMax 135 give 60 to 120, and ThetaMin 70 gives 70 to 120.
        // Only this window is passed to accumulate.
        minimumDegTheta = Math.max(minimumDegTheta, minimumDegThetaFromZero);
        maximumDegTheta = Math.min(maximumDegTheta, maximumDegThetaFromZero);
        ChannelGrid channels = new ChannelGrid(5);
        channels.reset();
        channels.accumulate(sacs, copyDeltaDegTheta, copyDeltaDegPhi, copyDeltaRange, minimumIndexPhiFromZero, minimumDegTheta, maximumDegTheta, maximumIndexRangeFromZero, transducerDepth);
        // values and counts are indexed [category][row][depth channel], with depth slot 0 printed
        // as the sum column.
        float[][][] values = channels.getValues();
        int[][][] counts = channels.getCounts();

        // Find the maximum number of channels used:
        int maximumAthwaCount = channels.depthLimits.length - 1;
        // maximumAthwaCount becomes the highest depth channel with a non-zero entry in
        // counts[0][0], searched from the last channel down to 1. If all are zero it keeps
        // depthLimits.length - 1 and every column is printed. With 6 limits and non-zero counts
        // only up to channel 3, the lines end after column 3.
        find_last_athwa:
        for (int channelIndex = channels.depthLimits.length - 1; channelIndex > 0; channelIndex--) {
            if (counts[0][0][channelIndex] > 0) {
                maximumAthwaCount = channelIndex;
                break find_last_athwa;
            }
        }

        // PART I-B) INTERVAL/LOCATION/DATE/TIME/CATEGORY

        // LineType
        writer.print("1");
        //  ScrutinizeQuality
        FieldWriter.writeField(writer, grid.getScatter().getQuality());
        //  StartDate[YYYYMMDD]
        FieldWriter.writeField(writer, grid.getScatter().getCompId().getObservationDate());
        //  StartTime
        FieldWriter.writeField(writer, grid.getScatter().getCompId().getObservationTime());
        //  Duration
        FieldWriter.writeField(writer, grid.getDuration());
        //  StartLog
        FieldWriter.writeField(writer, dfb.format(grid.getObservation().getDistance()));
        //  StopLog
        FieldWriter.writeField(writer, dfb.format(grid.getObservation().getDistance() + grid.getDistanceInterval()));
        //  Latitude
        FieldWriter.writeField(writer, dfd.format(grid.getObservation().getLatitude()));
        //  Longitude
        FieldWriter.writeField(writer, dfd.format(grid.getObservation().getLongitude()));


        // PART II-B) MIN AND MAX VALUES
        //  Min,MaxDepth
        FieldWriter.writeField(writer, dfc.format(grid.getDepthMin()));
        FieldWriter.writeField(writer, dfc.format(grid.getDepthMax()));
        //  Min,MaxFrequency
        FieldWriter.writeField(writer, dfa.format(sanitize(grid.getFrequencyMin())));
        FieldWriter.writeField(writer, dfa.format(sanitize(grid.getFrequencyMax())));
        //  Min,MaxThreshold
        FieldWriter.writeField(writer, dfc.format(-1 * sanitize(-1 * grid.getThresholdMin())));
        // Thresholds are negated around sanitize so negative dB values pass: -70 prints as
        // -70.000, and anything 0 or above prints as zero.
        FieldWriter.writeField(writer, dfc.format(-1 * sanitize(-1 * grid.getThresholdMax())));
        //  AcousticCategory
        FieldWriter.writeField(writer, (grid.getCategory(ca).getCompId().getAcousticCategory()));
        //  Min,MaxPhi
        FieldWriter.writeField(writer, dfc.format(grid.getPhiMin()));
        FieldWriter.writeField(writer, dfc.format(grid.getPhiMax()));
        //  Min,MaxTheta
        FieldWriter.writeField(writer, dfc.format(grid.getThetaMin()));
        FieldWriter.writeField(writer, dfc.format(grid.getThetaMax()));
        //  Min,MaxRange
        FieldWriter.writeField(writer, dfa.format(grid.getRangeMin()));
        FieldWriter.writeField(writer, dfa.format(grid.getRangeMax()));
        writer.println();
        // Lines 2, fixed depth 'rows':
        // AthwaCount, AthwaMinDepth, AthwaMaxDepth
        find_last_channel:
        for (int channelIndex = 0; channelIndex < channels.rowLimits.length; channelIndex++) {
            // Rows 0 and 1 are always printed. From row 2 on, a row is printed only while its
            // midpoint, its upper limit minus half its width, is not beyond the grid's maximum
            // range. With limits 10 and 20 the midpoint is 15, so a RangeMax of 14 ends the loop
            // there and no later row is written.
            if (channelIndex > 1) {
                double tmp_halfway = (channels.rowLimits[channelIndex] - channels.rowLimits[channelIndex - 1]) / 2.0;
                if (channels.rowLimits[channelIndex] - tmp_halfway > grid.getRangeMax()) {
                    break find_last_channel;
                }
            }
            writer.print("2");
            //  Row index
            FieldWriter.writeField(writer, channelIndex);
            // Row 0 spans from the first to the last row limit; every other row i spans
            // rowLimits[i-1] to rowLimits[i].
            if (channelIndex == 0) {
                //  Top and bottom row limits
                FieldWriter.writeField(writer, df.format(channels.rowLimits[0]));
                FieldWriter.writeField(writer, df.format(channels.rowLimits[channels.rowLimits.length - 1]));
            } else {
                //  Internal row limits
                FieldWriter.writeField(writer, df.format(channels.rowLimits[channelIndex - 1]));
                FieldWriter.writeField(writer, df.format(channels.rowLimits[channelIndex]));
            }
            //  Sum
            FieldWriter.writeField(writer, dfd.format(values[ca][channelIndex][0]));
            //  Inner
            for (int athwaIndex = 1; athwaIndex <= maximumAthwaCount; athwaIndex++) {
                // Depth columns stop at maximumAthwaCount, not at the last depth limit, so
                // trailing channels whose count in counts[0][0] is zero are left off every line.
                FieldWriter.writeField(writer, dfd.format(values[ca][channelIndex][athwaIndex]));
            }
            writer.println();
        }
        // Lines 3, counts per fixed depth 'row':
        find_last_channel:
        for (int channelIndex = 0; channelIndex < channels.rowLimits.length; channelIndex++) {
            // The same midpoint cut-off as for the sV lines, so each type 3 line has a type 2 line
            // with the same row index and limits.
            if (channelIndex > 1) {
                double tmp_halfway = (channels.rowLimits[channelIndex] - channels.rowLimits[channelIndex - 1]) / 2.0;
                if (channels.rowLimits[channelIndex] - tmp_halfway > grid.getRangeMax()) {
                    break find_last_channel;
                }
            }
            writer.print("3");
            //  Row index
            FieldWriter.writeField(writer, channelIndex);
            if (channelIndex == 0) {
                //  Top and bottom row limits
                FieldWriter.writeField(writer, df.format(channels.rowLimits[0]));
                FieldWriter.writeField(writer, df.format(channels.rowLimits[channels.rowLimits.length - 1]));
            } else {
                //  Internal row limits
                FieldWriter.writeField(writer, df.format(channels.rowLimits[channelIndex - 1]));
                FieldWriter.writeField(writer, df.format(channels.rowLimits[channelIndex]));
            }
            //  Sum
            FieldWriter.writeField(writer, df.format(counts[ca][channelIndex][0]));
            //  Inner
            for (int athwaIndex = 1; athwaIndex <= maximumAthwaCount; athwaIndex++) {
                // Counts print as whole numbers over the same depth columns as the matching sV
                // line.
                FieldWriter.writeField(writer, df.format(counts[ca][channelIndex][athwaIndex]));
            }
            writer.println();
        }
    }

    /**
     * Returns the value only when it lies strictly between 0 and 123456789, otherwise 0.0; NaN
     * also gives 0.0.
     */
    private static double sanitize(double value) {
        return value > 0 && value < 123456789.0 ? value : 0.0;
    }
}
