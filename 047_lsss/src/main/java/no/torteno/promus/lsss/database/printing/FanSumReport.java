/*
 * Writes PROMUS report 03, where sV is summed over ranges for each fan. writeHeader emits the
 * %-prefixed survey notes and the column legend. writeRecord writes one metadata line that ends
 * with the mean fan angle, the mean frequency and the sum over all fans. It then writes one line
 * listing angle, frequency and sV for every fan. sV is read at theta channel 0 and range slot 0,
 * with phi channel 0 holding the sum over fans. Fan angles here are the phi index times phiDelta,
 * without the phiMin offset used in report 04.
 */
package no.torteno.promus.lsss.database.printing;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.ReportContext;
import no.torteno.tools.Formatter;
import no.torteno.tools.format.FieldWriter;

/**
 * PROMUS database report 03: one species, sV summed per fan (increasing vertical angles phi).
 * LINE 1 holds the record metadata and the sum over all fans, LINE 2 one angle, frequency and sV per fan.
 */

class FanSumReport extends ReportBase
{
    FanSumReport(ReportContext context)
    {
        super(3, context);
    }


    @Override
    void writeHeader(PrintWriter fileWriter, ScatterGrid3D grid)
    {
        writeVersion(fileWriter, "1.9.2");
        fileWriter.println("% PROMUS database report 03. One species, sum-range of all fans (i.e. increasing vertical angles phi).");
        fileWriter.println("% SHIP: " + grid.getSurvey().getPlatform().findPlatformName(grid.getSurvey()) + ",  NATION: " + grid.getSurvey().getPlatform().getNation().getNationName() + ",  SURVEY: " + grid.getSurvey().getCompId().getSurvey() + "(" + grid.getSurvey().getSurveyTitle() + ").");
        // Each newline in the description becomes a newline plus "% ", so a multi-line description
        // stays inside comment lines.
        fileWriter.println("% Description of survey: " + grid.getSurvey().getSurveyDescription().replace("\n", "\n% ") + ".");

        fileWriter.println("%");
        fileWriter.print("% (LINE 1): LineType[-],ScrutinizeQuality[1,2,3],Date[YYYYMMDD],Time[hhmmssxx],Duration[1/100s],");
        fileWriter.print("StartLog[nmi],StopLog[nmi],Latitude[deg],");
        fileWriter.print("Longitude[deg],DepthMin[m],DepthMax[m],FrequencyMin[Hz],FrequencyMax[Hz],");
        fileWriter.print("ThresholdMin[dB],ThresholdMax[dB],AcousticCategory[-],");
        fileWriter.print("MeanAngleOfFans[deg],MeanFrequencyOfFans[deg],sV_Fan0[-]");
        fileWriter.println();

        fileWriter.print("% (LINE 2): LineType[-],ChannelThickness[deg],FirstFan[-],LastFan[-],");
        fileWriter.print("AngleOfFan1[deg],FrequencyOfFan1[deg],sV_Fan1[-],");
        fileWriter.print("AngleOfFan2[deg],FrequencyOfFan2[deg],sV_Fan2[-],... ");
        fileWriter.println();
    }


    @Override
    void writeRecord(PrintWriter fileWriter, ScatterGrid3D grid, int catIndex)
    {
        DecimalFormatSymbols symbols = Formatter.getDecimalFormatSymbols();
        DecimalFormat df1 = new DecimalFormat("#0.0", symbols);
        DecimalFormat df3 = new DecimalFormat("#0.000", symbols);
        DecimalFormat df5 = new DecimalFormat("#0.00000", symbols);

        float[][][][] sV = grid.getSv();
        fileWriter.print("1");
        FieldWriter.append(fileWriter, grid.getScatter().getQuality());
        FieldWriter.append(fileWriter, grid.getScatter().getCompId().getObservationDate());
        FieldWriter.append(fileWriter, grid.getScatter().getCompId().getObservationTime());
        FieldWriter.append(fileWriter, grid.getScatter().getDuration());

        FieldWriter.append(fileWriter, df3.format(grid.getObservation().getDistance()));
        FieldWriter.append(fileWriter, df3.format(grid.getObservation().getDistance() + grid.getScatter().getDistanceInterval()));
        FieldWriter.append(fileWriter, df5.format(grid.getObservation().getLatitude()));
        FieldWriter.append(fileWriter, df5.format(grid.getObservation().getLongitude()));
        FieldWriter.append(fileWriter, df3.format(grid.getScatter().getDepthMin()));
        FieldWriter.append(fileWriter, df3.format(grid.getScatter().getDepthMax()));
        FieldWriter.append(fileWriter, df1.format(sanitize(grid.getScatter().getFrequencyMin())));
        FieldWriter.append(fileWriter, df1.format(sanitize(grid.getScatter().getFrequencyMax())));
        // Negating around sanitize keeps negative dB thresholds such as -70 and writes zero or
        // positive ones as zero.
        FieldWriter.append(fileWriter, df3.format(-1.0 * sanitize(-1.0 * grid.getScatter().getThresholdMin())));
        FieldWriter.append(fileWriter, df3.format(-1.0 * sanitize(-1.0 * grid.getScatter().getThresholdMax())));
        FieldWriter.append(fileWriter, grid.getCategory(catIndex).getCompId().getAcousticCategory());
        // Midpoint of the index range times phiDelta: indices 2 to 6 at 5 degrees give 4 * 5 =
        // 20.000.
        double angle = (grid.getPhiIndexMin() + grid.getPhiIndexMax()) / 2.0 * grid.getScatter().getPhiDelta();
        double freq = (grid.getScatter().getFrequencyMin() + grid.getScatter().getFrequencyMax()) / 2.0f;
        // Divides by the gaps between fans, not by the fans, so the first fan gets FrequencyMin
        // and the last gets FrequencyMax: 20000 to 30000 Hz over indices 2 to 6 gives 2500 Hz
        // steps. Math.max stops a single fan from dividing by zero.
        double freqInterval = (grid.getScatter().getFrequencyMax() - grid.getScatter().getFrequencyMin()) / Math.max(1, grid.getPhiIndexMax() - grid.getPhiIndexMin());
        FieldWriter.append(fileWriter, df3.format(angle));
        FieldWriter.append(fileWriter, df1.format(freq));
        // Phi channel 0, theta channel 0 and range slot 0 together hold the sum over all fans.
        FieldWriter.append(fileWriter, df3.format(sV[catIndex][0][0][0]));
        fileWriter.println();

        fileWriter.print("2");
        FieldWriter.append(fileWriter, df3.format(grid.getScatter().getPhiDelta()));
        FieldWriter.append(fileWriter, grid.getPhiIndexMin());
        FieldWriter.append(fileWriter, grid.getPhiIndexMax());
        // Walks channels, not indices, from the channel of the first fan to that of the last, so
        // it covers the fans in order only when phiIndexToChannel keeps their order; the bounds
        // are recomputed on every pass.
        for (int i = grid.phiIndexToChannel(grid.getPhiIndexMin()); i <= grid.phiIndexToChannel(grid.getPhiIndexMax()); ++i)
        {
            // Maps the channel back to a phi index for the angle, so index 4 at 5 degrees gives
            // 20.000.
            angle = grid.phiChannelToIndex(i) * grid.getScatter().getPhiDelta();
            // The step count is the channel's offset from the first fan's channel; with the 2500
            // Hz step above, the third channel gives 25000 Hz.
            freq = grid.getScatter().getFrequencyMin() + freqInterval * (i - grid.phiIndexToChannel(grid.getPhiIndexMin()));
            FieldWriter.append(fileWriter, df3.format(angle));
            FieldWriter.append(fileWriter, df1.format(freq));
            FieldWriter.append(fileWriter, df3.format(sV[catIndex][i][0][0]));
        }
        fileWriter.println();
    }

    // Values outside the open interval (0, 1.23456789E8) are written as zero
    private static double sanitize(double value)
    {
        if (!(value > 0.0 && value < 1.23456789E8))
        {
            value = 0.0;
        }
        return value;
    }
}
