/*
 * Writes database report 22 for one acoustic category of a ScatterGrid3D. writeHeader prints
 * '%'-prefixed description lines and a column legend. writeData prints one type 1 line with
 * interval, position and min/max settings. It then prints one type 2 line of accumulated sV and
 * one type 3 line of sample counts for every phi/theta sector. Both sector passes walk phi then
 * theta over the same index limits, so the nth type 2 line and the nth type 3 line describe the
 * same sector.
 */
package no.torteno.promus.lsss.database.printing;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.ReportDatabase;
import no.torteno.tools.Formatter;
import no.torteno.tools.text.FieldWriter;

/**
 * Report 22. Similar to report 5, except that this is accumulated values and
 * show count. One species, all fans. One species, all ranges of all fans (i.e.
 * increasing ranges and increasing vertical angles phi). Coordinate system -
 * vertical angle: Phi=0 point vertically upwards, FanNo * FanThickness =
 * FanAngle. Coordinate system - horizontal angle: Theta = 0 is in cruise
 * direction, VerticalFanNo * BeamHorizontalThickness = HorizontalBeamAngle.
 * Note that: sV = 4*PI*1852*1852*sv, and that Phi=0 is vertically up.
 *
 */
class AccumulatedSectorReport extends ReportBase {

    /**
     * Passes report number 22 and the database to ReportBase.
     */
    AccumulatedSectorReport(ReportDatabase db) {
        super(22, db);
    }

    @Override
    void writeHeader(PrintWriter writer, ScatterGrid3D grid) {
        writeFileHeader(writer, "2.4.0");
        writer.println("% PROMUS database report 22. Similar to report 5, except that this is accumulated values and show count.");
        writer.println("% One species, all fans. One species, all ranges of all fans (i.e. increasing ranges and increasing vertical angles phi).");
        writer.println("% Coordinate system - vertical angle: Phi=0 point vertically upwards, FanNo * FanThickness = FanAngle ");
        writer.println("% Coordinate system - range: R = 0 is on transducer, RangeCh *  ");
        writer.println("% Coordinate system - horizontal angle: Theta = 0 is in cruise direction, VerticalFanNo * BeamHorizontalThickness = HorizontalBeamAngle");
        writer.println("% Note that: sV = 4*PI*1852*1852*sv, and that Phi=0 is vertically up");
        // Ship name, nation, survey code and title are all read through grid.getSurvey(), so the
        // header needs a grid whose survey has its platform and nation filled in.
        writer.println("% SHIP: " + grid.getSurvey().getPlatform().findPlatformName(grid.getSurvey())
                + ",  NATION: " + grid.getSurvey().getPlatform().getNation().getNationName()
                + ",  SURVEY: " + grid.getSurvey().getCompId().getSurvey()
                + "(" + grid.getSurvey().getSurveyTitle() + ").");
        // Each newline in the survey description is followed by '% ', so every output line of a
        // multi-line description still starts as a comment line.
        writer.println("% Description of survey: " + grid.getSurvey().getSurveyDescription().replace("\n", "\n% ") + ".");
        writer.println("%");
        writer.print("% (LINE 1): LineType[-],ScrutinizeQuality[1,2,3],Date[YYYYMMDD],Time[hhmmssxx],Duration[1/100s],");
        writer.print("StartLog[nmi],StopLog[nmi],Latitude[deg],");
        writer.print("Longitude[deg],DepthMin[m],DepthMax[m],FrequencyMin[Hz],FrequencyMax[Hz],");
        writer.print("ThresholdMin[dB],ThresholdMax[dB],AcousticCategory[-],");
        writer.print("VerticalSectorThickness[deg],MinPhi[-],MaxPhi[-],");
        writer.print("HorizontalSectorThickness[deg],MinTheta[-],MaxTheta[-]");
        writer.println();
        writer.print("% (LINE 2): LineType[-],HorizontalSectorNo_Phi[-],VerticalAngle_Phi[deg],");
        writer.print("VerticalSectorNo_Theta[-],HorizontalAngle_Theta[deg],MeanFreqOfSector[Hz],");
        writer.println("RangeChannelThickness[m],RangeChannelMin[-],RangeChannelMax[-],sV_Sum[-],sV_Range1[-],...");
        writer.println();
    }

    @Override
    void writeData(PrintWriter writer, ScatterGrid3D grid, int ca) {
        // df gives whole numbers for counts, dfa one decimal for frequencies and angles, dfc three
        // decimals for distances, depths, thresholds and sV, and dfd five decimals for latitude
        // and longitude; all share the symbols from Formatter instead of the platform default.
        DecimalFormatSymbols dfs = Formatter.getDecimalFormatSymbols();
        DecimalFormat df = new DecimalFormat("#0", dfs);
        DecimalFormat dfa = new DecimalFormat("#0.0", dfs);
        DecimalFormat dfc = new DecimalFormat("#0.000", dfs);
        DecimalFormat dfd = new DecimalFormat("#0.00000", dfs);
        // Both arrays are indexed [category][phi channel][theta channel][range], and range slot 0
        // is printed as the sum column ahead of the per-range values.
        float[][][][] sacs = grid.getSacs();
        int[][][][] counts = grid.getCounts();
        // PART I-B) INTERVAL/LOCATION/DATE/TIME/CATEGORY

        // LineType
        writer.print("1");
        //  ScrutinizeQuality
        FieldWriter.writeField(writer, grid.getScatter().getQuality());
        //  Date
        FieldWriter.writeField(writer, grid.getScatter().getCompId().getObservationDate());
        //  Time
        FieldWriter.writeField(writer, grid.getScatter().getCompId().getObservationTime());
        //  Duration
        FieldWriter.writeField(writer, grid.getScatter().getDuration());
        //  StartLog
        FieldWriter.writeField(writer, dfc.format(grid.getObservation().getDistance()));
        //  StopLog
        FieldWriter.writeField(writer, dfc.format(grid.getObservation().getDistance() + grid.getScatter().getDistanceInterval()));
        //  Latitude
        FieldWriter.writeField(writer, dfd.format(grid.getObservation().getLatitude()));
        //  Longitude
        FieldWriter.writeField(writer, dfd.format(grid.getObservation().getLongitude()));

        // PART II-B) MIN AND MAX VALUES
        //  Min,MaxDepth
        FieldWriter.writeField(writer, dfc.format(grid.getScatter().getDepthMin()));
        FieldWriter.writeField(writer, dfc.format(grid.getScatter().getDepthMax()));
        //  Min,MaxFrequency
        FieldWriter.writeField(writer, dfa.format(sanitize(grid.getScatter().getFrequencyMin())));
        // sanitize writes 0.0 for a frequency that is zero, negative, NaN or not below 123456789,
        // so 38000 prints as 38000.0 while -1 prints as 0.0.
        FieldWriter.writeField(writer, dfa.format(sanitize(grid.getScatter().getFrequencyMax())));
        //  Min,MaxThreshold
        FieldWriter.writeField(writer, dfc.format(-1 * sanitize(-1 * grid.getScatter().getThresholdMin())));
        // Thresholds are negated before and after sanitize so that negative dB values pass: -70
        // becomes 70, passes the check and is printed as -70.000, while a threshold of 0 or above
        // fails and is printed as zero.
        FieldWriter.writeField(writer, dfc.format(-1 * sanitize(-1 * grid.getScatter().getThresholdMax())));
        //  AcousticCategory
        FieldWriter.writeField(writer, (grid.getCategory(ca).getCompId().getAcousticCategory()));
        //  VerticalSectorThickness
        FieldWriter.writeField(writer, dfc.format(grid.getScatter().getPhiDelta()));
        //  Min,MaxPhiIndex
        FieldWriter.writeField(writer, grid.getPhiIndexMin());
        // Phi and theta limits are printed as indices; the sector lines derive their angles from
        // these indices and the thickness.
        FieldWriter.writeField(writer, grid.getPhiIndexMax());
        //  HorizontalSectorThickness
        FieldWriter.writeField(writer, dfc.format(grid.getScatter().getThetaDelta()));
        //  Min,MaxSector
        FieldWriter.writeField(writer, grid.getThetaIndexMin());
        FieldWriter.writeField(writer, grid.getThetaIndexMax());

        writer.println();

        // Lines 2, sV per phi/theta sector:
        int phiIndexMinToMax = grid.getPhiIndexMax() - grid.getPhiIndexMin() + 1;
        // The frequency span is split evenly over the phi sectors, and each sector gets the centre
        // of its share. With 20000 to 30000 Hz over phi indices 0 to 4 the step is 2000, so the
        // sectors get 21000, 23000 and so on up to 29000 Hz. Equal min and max give every sector
        // that same frequency.
        float deltaCenterFreq = (grid.getScatter().getFrequencyMax() - grid.getScatter().getFrequencyMin()) / phiIndexMinToMax;
        // phiIndexCount counts sectors from zero whatever iPhi starts at, so angles and
        // frequencies are offsets from the minimum.
        int phiIndexCount = 0;
        for (int iPhi = grid.getPhiIndexMin(); iPhi <= grid.getPhiIndexMax(); iPhi++) {
            double centerFreq = grid.getScatter().getFrequencyMin() + (0.5 + phiIndexCount) * deltaCenterFreq;
            int thetaIndexCount = 0;
            for (int iTheta = grid.getThetaIndexMin(); iTheta <= grid.getThetaIndexMax(); iTheta++) {
                // Angles are sector centres: with PhiMin 0 and PhiDelta 2 the first sector prints
                // 1.0 and the second 3.0, and theta uses its own counter the same way.
                writer.print("2");
                //  Row index
                FieldWriter.writeField(writer, iPhi);
                //  VerticalAngle_Phi
                FieldWriter.writeField(writer, dfa.format(grid.getScatter().getPhiMin() + (0.5 + phiIndexCount) * grid.getScatter().getPhiDelta()));
                //  Row index
                FieldWriter.writeField(writer, iTheta);
                //  HorizontalAngle_Theta
                FieldWriter.writeField(writer, dfa.format(grid.getScatter().getThetaMin() + (0.5 + thetaIndexCount) * grid.getScatter().getThetaDelta()));
                //  CenterFreq
                FieldWriter.writeField(writer, dfa.format(centerFreq));
                //  RangeChannelThickness
                FieldWriter.writeField(writer, dfc.format(grid.getScatter().getRangeDelta()));
                //  RangeChannelMin, RangeChannelMax:
                FieldWriter.writeField(writer, grid.getRangeIndexMin());
                FieldWriter.writeField(writer, grid.getRangeIndexMax());
                // The arrays are addressed by channel, so each grid index is converted before sacs
                // is read.
                int tmpIndexPhi = grid.phiIndexToChannel(iPhi);
                int tmpIndexTheta = grid.thetaIndexToChannel(iTheta);
                //  Sum
                FieldWriter.writeField(writer, dfc.format(sacs[ca][tmpIndexPhi][tmpIndexTheta][0]));
                // Range values run from RangeIndexMin to RangeIndexMax inclusive, so each line
                // carries RangeIndexMax - RangeIndexMin + 2 sV fields including the sum.
                for (int iRange = grid.getRangeIndexMin(); iRange <= grid.getRangeIndexMax(); iRange++) {
                    FieldWriter.writeField(writer, dfc.format(sacs[ca][tmpIndexPhi][tmpIndexTheta][iRange]));
                }
                writer.println();
                thetaIndexCount++;
            }
            // Advancing the counter once per outer pass moves the phi angle and the centre
            // frequency on to the next sector.
            phiIndexCount++;
        }
        // Lines 3, counts per phi/theta sector:
        phiIndexMinToMax = grid.getPhiIndexMax() - grid.getPhiIndexMin() + 1;
        // Recomputing from the same inputs gives the same centre frequencies as on the type 2
        // lines.
        deltaCenterFreq = (grid.getScatter().getFrequencyMax() - grid.getScatter().getFrequencyMin()) / phiIndexMinToMax;
        phiIndexCount = 0;
        for (int iPhi = grid.getPhiIndexMin(); iPhi <= grid.getPhiIndexMax(); iPhi++) {
            double centerFreq = grid.getScatter().getFrequencyMin() + (0.5 + phiIndexCount) * deltaCenterFreq;
            int thetaIndexCount = 0;
            for (int iTheta = grid.getThetaIndexMin(); iTheta <= grid.getThetaIndexMax(); iTheta++) {
                // Type 3 lines repeat the type 2 layout field for field but carry integer sample
                // counts from the counts array.
                writer.print("3");
                //  Row index
                FieldWriter.writeField(writer, iPhi);
                //  VerticalAngle_Phi
                FieldWriter.writeField(writer, dfa.format(grid.getScatter().getPhiMin() + (0.5 + phiIndexCount) * grid.getScatter().getPhiDelta()));
                //  Row index
                FieldWriter.writeField(writer, iTheta);
                //  HorizontalAngle_Theta
                FieldWriter.writeField(writer, dfa.format(grid.getScatter().getThetaMin() + (0.5 + thetaIndexCount) * grid.getScatter().getThetaDelta()));
                //  CenterFreq
                FieldWriter.writeField(writer, dfa.format(centerFreq));
                //  RangeChannelThickness
                FieldWriter.writeField(writer, dfc.format(grid.getScatter().getRangeDelta()));
                //  RangeChannelMin, RangeChannelMax:
                FieldWriter.writeField(writer, grid.getRangeIndexMin());
                FieldWriter.writeField(writer, grid.getRangeIndexMax());
                int tmpIndexPhi = grid.phiIndexToChannel(iPhi);
                int tmpIndexTheta = grid.thetaIndexToChannel(iTheta);
                //  Sum
                FieldWriter.writeField(writer, df.format(counts[ca][tmpIndexPhi][tmpIndexTheta][0]));
                for (int iRange = grid.getRangeIndexMin(); iRange <= grid.getRangeIndexMax(); iRange++) {
                    FieldWriter.writeField(writer, df.format(counts[ca][tmpIndexPhi][tmpIndexTheta][iRange]));
                }
                writer.println();
                thetaIndexCount++;
            }
            phiIndexCount++;
        }
    }

    /**
     * Keeps a value only if it is strictly between 0 and 123456789 and otherwise returns 0.0; NaN
     * fails both comparisons and also gives 0.0.
     */
    static double sanitize(double value) {
        return value > 0 && value < 123456789.0 ? value : 0.0;
    }
}
