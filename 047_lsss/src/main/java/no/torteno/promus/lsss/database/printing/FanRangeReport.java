/*
 * Writes PROMUS report 04 as text. writeHeader emits the version line, %-prefixed coordinate
 * notes, the survey identity and the column legend. writeRecord writes three kinds of line for one
 * acoustic category of a ScatterGrid3D: the record metadata, the sum over all fans, and one line
 * per fan. It reads the four-dimensional sV array by category, phi channel, theta channel and
 * range. Phi channel 0 holds the sum over fans and range slot 0 holds the sum over ranges. Each
 * fan line gets its centre angle and its share of the frequency band from the fan's position among
 * the fans.
 */
package no.torteno.promus.lsss.database.printing;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.ReportContext;
import no.torteno.tools.Formatter;
import no.torteno.tools.format.FieldWriter;

/**
 * PROMUS database report 04: one species, sV per range channel for the sum of all fans and for each fan.
 * LINE 1 holds the record metadata, LINE 2 the fan sum, LINE 3 one line per fan.
 */

class FanRangeReport extends ReportBase
{
    FanRangeReport(ReportContext context)
    {
        // Hands report number 4 and the context to ReportBase.
        super(4, context);
    }


    @Override
    void writeHeader(PrintWriter fileWriter, ScatterGrid3D grid)
    {
        writeVersion(fileWriter, "1.9.2");
        fileWriter.println("% PROMUS database report 04. One species, all fans. One species, all ranges of all fans (i.e. increasing ranges and increasing vertical angles phi).");
        fileWriter.println("% Coordinate system - vertical angle: Phi=0 point vertically upwards, FanNo * FanThickness = FanAngle ");
        fileWriter.println("% Coordinate system - range: R = 0 is on transducer, RangeCh *  ");
        fileWriter.println("% Coordinate system - range: R = 0 is on transducer, RangeCh *  ");
        fileWriter.println("% Note that: sV = 4*PI*1852*1852*sv, and that Phi=0 is vertically up");
        fileWriter.println("% SHIP: " + grid.getSurvey().getPlatform().findPlatformName(grid.getSurvey()) + ",  NATION: " + grid.getSurvey().getPlatform().getNation().getNationName() + ",  SURVEY: " + grid.getSurvey().getCompId().getSurvey() + "(" + grid.getSurvey().getSurveyTitle() + ").");
        // Each newline in the description becomes a newline plus "% ", so a multi-line description
        // stays inside comment lines.
        fileWriter.println("% Description of survey: " + grid.getSurvey().getSurveyDescription().replace("\n", "\n% ") + ".");

        fileWriter.println("%");
        fileWriter.print("% (LINE 1): LineType[-],ScrutinizeQuality[1,2,3],Date[YYYYMMDD],Time[hhmmssxx],Duration[1/100s],");
        fileWriter.print("StartLog[nmi],StopLog[nmi],Latitude[deg],");
        fileWriter.print("Longitude[deg],DepthMin[m],DepthMax[m],FrequencyMin[Hz],FrequencyMax[Hz],");
        fileWriter.print("ThresholdMin[dB],ThresholdMax[dB],AcousticCategory[-],");
        fileWriter.print("FanThickness[deg],MinPhi[-], MaxPhi[-]");
        fileWriter.println();

        fileWriter.println("% (LINE 2): LineType[-],SumFanNo[-],FanAngle[deg],FanFreq[Hz],RangeChannelThickness[m],RangeChannelMin[-],RangeChannelMax,sV_Sum[-],sV_Range1[-],...");
        fileWriter.println("% (LINE 3): LineType[-],FanNo[-],FanAngle[deg],FanFreq[Hz],RangeChannelThickness[m],RangeChannelMin[-],RangeChannelMax,sV_Sum[-],sV_Range1[-],...");
        fileWriter.println();
    }


    @Override
    void writeRecord(PrintWriter fileWriter, ScatterGrid3D grid, int catIndex)
    {
        // df1, df3 and df5 give one, three and five decimals; the "#0" part keeps a leading digit,
        // so half a unit prints as 0.5 rather than .5.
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
        // StopLog is the start distance plus the scatter's distance interval, so a start of 12.0
        // and an interval of 0.1 give 12.100.
        FieldWriter.append(fileWriter, df3.format(grid.getObservation().getDistance() + grid.getScatter().getDistanceInterval()));
        FieldWriter.append(fileWriter, df5.format(grid.getObservation().getLatitude()));
        FieldWriter.append(fileWriter, df5.format(grid.getObservation().getLongitude()));
        FieldWriter.append(fileWriter, df3.format(grid.getScatter().getDepthMin()));
        FieldWriter.append(fileWriter, df3.format(grid.getScatter().getDepthMax()));
        FieldWriter.append(fileWriter, df1.format(sanitize(grid.getScatter().getFrequencyMin())));
        FieldWriter.append(fileWriter, df1.format(sanitize(grid.getScatter().getFrequencyMax())));
        // The threshold is negated before sanitize, so a negative dB value such as -70 passes as
        // 70 and is negated back to -70.000; a zero or positive threshold fails the check and is
        // written as zero.
        FieldWriter.append(fileWriter, df3.format(-1.0 * sanitize(-1.0 * grid.getScatter().getThresholdMin())));
        FieldWriter.append(fileWriter, df3.format(-1.0 * sanitize(-1.0 * grid.getScatter().getThresholdMax())));
        FieldWriter.append(fileWriter, grid.getCategory(catIndex).getCompId().getAcousticCategory());
        FieldWriter.append(fileWriter, df3.format(grid.getScatter().getPhiDelta()));
        // Number of fans, counting both ends, so indices 3 to 7 give 5; it is only used further
        // down, to split the frequency band between fans.
        int range = grid.getPhiIndexMax() - grid.getPhiIndexMin() + 1;
        FieldWriter.append(fileWriter, grid.getPhiIndexMin());
        FieldWriter.append(fileWriter, grid.getPhiIndexMax());
        fileWriter.println();

        fileWriter.print("2");
        // Fan number 0 marks this line as the sum over all fans; its angle and frequency are the
        // midpoints of the scatter's phi and frequency spans.
        FieldWriter.append(fileWriter, 0);
        double freq = 0.5 * (grid.getScatter().getFrequencyMin() + grid.getScatter().getFrequencyMax());
        double angle = 0.5 * (grid.getScatter().getPhiMin() + grid.getScatter().getPhiMax());
        FieldWriter.append(fileWriter, df1.format(angle));
        FieldWriter.append(fileWriter, df1.format(freq));
        FieldWriter.append(fileWriter, df3.format(grid.getScatter().getRangeDelta()));
        FieldWriter.append(fileWriter, grid.getRangeIndexMin());
        FieldWriter.append(fileWriter, grid.getRangeIndexMax());

        // Range slot 0 of phi channel 0 is the sum over ranges; the loop then writes each range
        // index from min to max, used directly as an array index with no channel mapping.
        FieldWriter.append(fileWriter, df3.format(sV[catIndex][0][0][0]));
        for (int range1 = grid.getRangeIndexMin(); range1 <= grid.getRangeIndexMax(); ++range1)
        {
            FieldWriter.append(fileWriter, df3.format(sV[catIndex][0][0][range1]));
        }
        fileWriter.println();

        // Band width per fan: 20000 to 30000 Hz over 5 fans gives 2000 Hz. When the max index is
        // below the min, the fan loop runs zero times and this value is never read.
        float frequencyRange = (grid.getScatter().getFrequencyMax() - grid.getScatter().getFrequencyMin()) / range;
        int fri = 0; // Fan Range Index
        // fri counts fans from 0 while phiIndex walks the grid's index range, so fri, not
        // phiIndex, places each fan inside the angle and frequency spans.
        for (int phiIndex = grid.getPhiIndexMin(); phiIndex <= grid.getPhiIndexMax(); ++phiIndex)
        {
            fileWriter.print("3");
            FieldWriter.append(fileWriter, phiIndex);
            // With phiMin 10 and phiDelta 2, fri 0 gives 11.0 and fri 4 gives 19.0.
            angle = grid.getScatter().getPhiMin() + (0.5 + fri) * grid.getScatter().getPhiDelta(); // Center of the fan
            // Centre of this fan's share of the band: with the numbers above, fri 0 gives 21000 Hz
            // and fri 4 gives 29000 Hz.
            freq = grid.getScatter().getFrequencyMin() + (0.5 + fri) * frequencyRange;
            FieldWriter.append(fileWriter, df1.format(angle));
            FieldWriter.append(fileWriter, df1.format(freq));
            FieldWriter.append(fileWriter, df3.format(grid.getScatter().getRangeDelta()));
            FieldWriter.append(fileWriter, grid.getRangeIndexMin());
            FieldWriter.append(fileWriter, grid.getRangeIndexMax());
            // sV is indexed by channel, so the phi index is mapped through the grid before
            // reading; slot 0 of that row is the fan's sum over ranges.
            int channel = grid.phiIndexToChannel(phiIndex);
            FieldWriter.append(fileWriter, df3.format(sV[catIndex][channel][0][0]));
            for (int range1 = grid.getRangeIndexMin(); range1 <= grid.getRangeIndexMax(); ++range1)
            {
                FieldWriter.append(fileWriter, df3.format(sV[catIndex][channel][0][range1]));
            }
            fileWriter.println();
            ++fri;
        }
    }

    // Values outside the open interval (0, 1.23456789E8) are written as zero
    private static double sanitize(double value)
    {
        // NaN fails both comparisons, so it is also written as zero.
        if (!(value > 0.0 && value < 1.23456789E8))
        {
            value = 0.0;
        }
        return value;
    }
}
