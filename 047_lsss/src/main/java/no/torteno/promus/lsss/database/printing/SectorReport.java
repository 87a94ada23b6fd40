/*
 * Writes PROMUS report 05, splitting sV by both vertical (phi) and horizontal (theta) sectors.
 * writeHeader emits the %-prefixed survey notes and the column legend. writeRecord writes one
 * metadata line that includes the phi and theta index ranges. It then writes one line for each phi
 * and theta pair, carrying the centre angles, a share of the frequency band and the sV for every
 * range. sV is read at category, phi channel, theta channel and range, with range slot 0 holding
 * the sum over ranges.
 */
package no.torteno.promus.lsss.database.printing;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.ReportContext;
import no.torteno.tools.Formatter;
import no.torteno.tools.format.FieldWriter;

/**
 * PROMUS database report 05: one species, sV per range channel for each vertical (phi) and horizontal (theta) sector.
 * LINE 1 holds the record metadata, LINE 2 one line per sector.
 */

class SectorReport extends ReportBase
{
    SectorReport(ReportContext context)
    {
        // Hands report number 5 and the context to ReportBase.
        super(5, context);
    }


    @Override
    void writeHeader(PrintWriter fileWriter, ScatterGrid3D grid)
    {
        writeVersion(fileWriter, "1.9.2");
        fileWriter.println("% PROMUS database report 05. One species, all fans. One species, all ranges of all fans (i.e. increasing ranges and increasing vertical angles phi).");
        fileWriter.println("% Coordinate system - vertical angle: Phi=0 point vertically upwards, FanNo * FanThickness = FanAngle ");
        fileWriter.println("% Coordinate system - range: R = 0 is on transducer, RangeCh *  ");
        fileWriter.println("% Coordinate system - horizontal angle: Theta = 0 is in cruise direction, VerticalFanNo * BeamHorizontalThickness = HorizontalBeamAngle");
        fileWriter.println("% Note that: sV = 4*PI*1852*1852*sv, and that Phi=0 is vertically up");
        fileWriter.println("% SHIP: " + grid.getSurvey().getPlatform().findPlatformName(grid.getSurvey()) + ",  NATION: " + grid.getSurvey().getPlatform().getNation().getNationName() + ",  SURVEY: " + grid.getSurvey().getCompId().getSurvey() + "(" + grid.getSurvey().getSurveyTitle() + ").");
        // Each newline in the description becomes a newline plus "% ", so multi-line text stays
        // inside comment lines.
        fileWriter.println("% Description of survey: " + grid.getSurvey().getSurveyDescription().replace("\n", "\n% ") + ".");

        fileWriter.println("%");
        fileWriter.print("% (LINE 1): LineType[-],ScrutinizeQuality[1,2,3],Date[YYYYMMDD],Time[hhmmssxx],Duration[1/100s],");
        fileWriter.print("StartLog[nmi],StopLog[nmi],Latitude[deg],");
        fileWriter.print("Longitude[deg],DepthMin[m],DepthMax[m],FrequencyMin[Hz],FrequencyMax[Hz],");
        fileWriter.print("ThresholdMin[dB],ThresholdMax[dB],AcousticCategory[-],");
        fileWriter.print("VerticalSectorThickness[deg],MinPhi[-],MaxPhi[-],");
        fileWriter.print("HorizontalSectorThickness[deg],MinTheta[-],MaxTheta[-]");
        fileWriter.println();

        fileWriter.print("% (LINE 2): LineType[-],HorizontalSectorNo_Phi[-],VerticalAngle_Phi[deg],");
        fileWriter.print("VerticalSectorNo_Theta[-],HorizontalAngle_Theta[deg],MeanFreqOfSector[Hz],");
        fileWriter.println("RangeChannelThickness[m],RangeChannelMin[-],RangeChannelMax[-],sV_Sum[-],sV_Range1[-],...");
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
        // StopLog is the start distance plus the scatter's distance interval.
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
        FieldWriter.append(fileWriter, df3.format(grid.getScatter().getPhiDelta()));
        FieldWriter.append(fileWriter, grid.getPhiIndexMin());
        FieldWriter.append(fileWriter, grid.getPhiIndexMax());
        // The theta step and index range, together with the phi range, give the size of the block
        // below: phi indices 3 to 4 with theta indices 0 to 2 produce 6 sector lines.
        FieldWriter.append(fileWriter, df3.format(grid.getScatter().getThetaDelta()));
        FieldWriter.append(fileWriter, grid.getThetaIndexMin());
        FieldWriter.append(fileWriter, grid.getThetaIndexMax());
        fileWriter.println();

        // Number of phi sectors and each sector's share of the band: 20000 to 30000 Hz over 5
        // sectors gives 2000 Hz.
        int range = grid.getPhiIndexMax() - grid.getPhiIndexMin() + 1;
        float frequencyInterval = (grid.getScatter().getFrequencyMax() - grid.getScatter().getFrequencyMin()) / range;
        int fri = 0; // Fan Range Index
        // Phi is the outer loop and theta the inner one, so every theta sector of the first phi
        // sector is written before the next phi sector starts.
        for (int phiIndex = grid.getPhiIndexMin(); phiIndex <= grid.getPhiIndexMax(); ++phiIndex)
        {
            // Angle and frequency depend only on phi, so they are computed once per phi sector and
            // repeated on each of its theta lines; fri 0 with phiMin 10 and phiDelta 2 gives 11.0.
            double angle = grid.getScatter().getPhiMin() + (0.5 + fri) * grid.getScatter().getPhiDelta();
            double freq = grid.getScatter().getFrequencyMin() + (0.5 + fri) * frequencyInterval;
            // ti restarts at 0 for every phi sector, so theta centres repeat per row; thetaMin -15
            // and thetaDelta 10 give -10, 0 and 10.
            int ti=0;
            for (int thetaIndex = grid.getThetaIndexMin(); thetaIndex <= grid.getThetaIndexMax(); ++thetaIndex)
            {
                double theta = grid.getScatter().getThetaMin() + (ti+0.5) * grid.getScatter().getThetaDelta(); // Center of the horizontal sector
                fileWriter.print("2");
                FieldWriter.append(fileWriter, phiIndex);
                FieldWriter.append(fileWriter, df1.format(angle));
                FieldWriter.append(fileWriter, thetaIndex);
                FieldWriter.append(fileWriter, df1.format(theta));
                FieldWriter.append(fileWriter, df1.format(freq));
                FieldWriter.append(fileWriter, df3.format(grid.getScatter().getRangeDelta()));
                FieldWriter.append(fileWriter, grid.getRangeIndexMin());
                FieldWriter.append(fileWriter, grid.getRangeIndexMax());

                // Both the phi index and the theta index are mapped to channels before indexing
                // sV, while range indices are used directly.
                int channel = grid.phiIndexToChannel(phiIndex);
                int sub = grid.thetaIndexToChannel(thetaIndex);
                // Range slot 0 holds this sector's sum over ranges and is written before the
                // per-range values.
                FieldWriter.append(fileWriter, df3.format(sV[catIndex][channel][sub][0]));
                for (int range1 = grid.getRangeIndexMin(); range1 <= grid.getRangeIndexMax(); ++range1)
                {
                    FieldWriter.append(fileWriter, df3.format(sV[catIndex][channel][sub][range1]));
                }
                fileWriter.println();
                ++ti;
            }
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
