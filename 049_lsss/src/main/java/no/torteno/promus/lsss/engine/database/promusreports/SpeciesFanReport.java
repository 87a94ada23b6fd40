/*
 * Writes PROMUS report 02 as one file per acoustic category through MultiFileReport. Each file
 * gets the same header. Each record is one line holding the line's time, log, position, depth,
 * frequency and threshold ranges, the category code, and the range channel height and limits,
 * followed by one sV value per range channel for that category. The values come from the
 * category's slice of getValues(), at the first index of its two middle dimensions.
 */
package no.torteno.promus.lsss.engine.database.promusreports;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.ReportHeader;
import no.torteno.tools.Formats;
import no.torteno.tools.io.ColumnWriter;

final class SpeciesFanReport extends MultiFileReport
{
    SpeciesFanReport(PromusReports context)
    {
        // Report number 2 gives files named like Promus2_L12.5_20.0_<category>.txt.
        super(2,context);
    }

    @Override
    void writeHeader(PrintWriter wd, SurveyData data)
    {
        ReportHeader.writeVersion(wd,"1.9.2");

        wd.println("% PROMUS database report 02. One species, sum-fan (i.e. phi) for "
                + "increasing ranges. All lines have same format.");

        wd.println("% SHIP: "
                + data.getSurvey().getPlatform().findPlatformName(data.getSurvey())
                + ",  NATION: "
                + data.getSurvey().getPlatform().getNation().getNationName()
                + ",  SURVEY: "
                + data.getSurvey().getCompId().getSurvey()
                + "(" + data.getSurvey().getSurveyTitle() + ").");

        wd.println("% Description of survey: "
                + data.getSurvey().getSurveyDescription().replace("\n",
                        "\n" + "% ")
                + ".");
        wd.println("%");

        /* Print out column definitions */
        wd.print("% Date[YYYYMMDD],Time[hhmmssxx],StartLog[nmi],StopLog[nmi],Latitude[deg],");
        wd.print("Longitude[deg],DepthMin[m],DepthMax[m],FrequencyMin[Hz],FrequencyMax[Hz],");
        wd.print("ThresholdMin[dB],ThresholdMax[dB],AcousticCategory[-],");
        wd.print("% ChannelThickness[m],FirstRangeChWithValues[-],LastRangeChWithValues[-],");
        wd.print("sV_ChR0[-],sV_ChR1[-],sV_ChR2[-],sV_ChR3[-],sV_ChR4[-],sV_ChR5[-],"
                + "sV_ChR6[-],... ");
        wd.println();

        wd.println("% Note that: sV = 4*PI*1852*1852*sv, and that Phi=0 is vertically up");
        wd.println("%");
    }

    @Override
    void writeRecord(PrintWriter wd, SurveyData data, int index)
    {
        DecimalFormatSymbols dfsSym = Formats.decimalSymbols();
        DecimalFormat df1 = new DecimalFormat("#0.0", dfsSym);
        DecimalFormat df3 = new DecimalFormat("#0.000", dfsSym);
        DecimalFormat df5 = new DecimalFormat("#0.00000", dfsSym);

        // Indexed by category first; only [index][0][0] is read below, across the range channels.
        float[][][][] datum = data.getValues();

        // Date and time
        wd.print(data.getLineInfo().getCompId().getObservationDate());
        ColumnWriter.writeColumn(wd, data.getLineInfo().getCompId().getObservationTime());

        // Log start and stops
        ColumnWriter.writeColumn(wd, df3.format(data.getPosition().getDistance()));
        // The stop log is the start distance plus the line's distance interval.
        ColumnWriter.writeColumn(wd, df3.format(data.getPosition().getDistance() 
                + data.getLineInfo().getDistanceInterval()));

        // Position
        ColumnWriter.writeColumn(wd, df5.format(data.getPosition().getLatitude()));
        ColumnWriter.writeColumn(wd, df5.format(data.getPosition().getLongitude()));

        // Depths
        ColumnWriter.writeColumn(wd, df3.format(data.getLineInfo().getDepthMin()));
        ColumnWriter.writeColumn(wd, df3.format(data.getLineInfo().getDepthMax()));

        // Frequencies
        ColumnWriter.writeColumn(wd, df1.format(validOrZero(data.getLineInfo().getFrequencyMin())));
        ColumnWriter.writeColumn(wd, df1.format(validOrZero(data.getLineInfo().getFrequencyMax())));

        // Thresholds, kept negative
        ColumnWriter.writeColumn(wd, df3.format(-1.0d * validOrZero(-1.0d * data.getLineInfo().getThresholdMin())));
        // Both thresholds are negated before the check so that a negative dB value passes: -70
        // becomes 70, is kept, and is written back as -70.000; a threshold of 0 or above becomes
        // zero.
        ColumnWriter.writeColumn(wd, df3.format(-1.0d * validOrZero(-1.0d * data.getLineInfo().getThresholdMax())));

        // Category
        ColumnWriter.writeColumn(wd, data.getCategory(index).getCompId().getAcousticCategory());

        // Range channel height
        ColumnWriter.writeColumn(wd, df3.format(data.getLineInfo().getRangeDelta()));

        // Range channel limits
        ColumnWriter.writeColumn(wd, data.getFirstRangeChannel());
        ColumnWriter.writeColumn(wd, data.getLastRangeChannel());

        // Range channel values
        for (int ch = 0; ch <= data.getLastRangeChannel(); ch++) {
            // The loop starts at channel 0, not at the first channel with values, so column k
            // after the limits always holds channel k, up to and including the last channel.
            ColumnWriter.writeColumn(wd, df3.format(datum[index][0][0][ch]));
        }

        wd.println();
    }

    /**
     * Returns the value only when it is above 0 and below 1.23456789E08, otherwise 0; a frequency
     * of 38000 is kept, while 0 or a negative one is written as 0.0.
     */
    private static double validOrZero(double aValue)
    {
        if (aValue > 0 && aValue < 1.23456789E08) {
            return aValue;
        }
        return 0;
    }

}
