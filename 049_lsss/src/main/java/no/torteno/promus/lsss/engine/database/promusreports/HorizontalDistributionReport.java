/*
 * Writes PROMUS report 11, the horizontal distribution of one species over theta sectors and
 * range. A record starts with a type-1 summary line, then one type-2 line of sV values per sector.
 * A second pass over the same sectors then writes one type-3 line of sample counts per sector.
 * Values come from the float array and counts from the int array, both read at fan index 0, with
 * sector numbers mapped to array positions by toSectorIndex. The legend in writeHeader lists the
 * fields in the order writeRecord prints them.
 */
package no.torteno.promus.lsss.engine.database.promusreports;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.ReportHeader;
import no.torteno.tools.Formats;
import no.torteno.tools.text.FieldWriter;

final class HorizontalDistributionReport
extends MultiFileReport
{
    HorizontalDistributionReport(PromusReports reports) {
        // Report number 11 goes to the base class and matches the number printed in the header
        // text.
        super(11, reports);
    }

    @Override
    void writeHeader(PrintWriter w, SurveyData sd) {
        ReportHeader.writeVersion(w, "2.8.0");
        w.println("% PROMUS database report 11. Horizontal distribution of one species. Averaged over all Phi. (Theta, R varies).");
        w.println("% Coordinate system - vertical angle: Phi=0 [deg] point vertically upwards, Phi=90 [deg] is horizontally.");
        w.println("% Coordinate system - range: R = 0 [m] is on transducer.");
        w.println("% Coordinate system - horizontal angle: Theta = 0 [deg] is in cruise direction, Theta=90 [deg] is normal (port) to cruise direction.");
        w.println("% Note that: sV = 4*PI*1852*1852*sv, and that Phi=0 is vertically up");
        w.println("% SHIP: " + sd.getSurvey().getPlatform().findPlatformName(sd.getSurvey()) + ",  NATION: " + sd.getSurvey().getPlatform().getNation().getNationName() + ",  SURVEY: " + sd.getSurvey().getCompId().getSurvey() + "(" + sd.getSurvey().getSurveyTitle() + ").");
        // Prefixing each newline with "% " keeps a multi-line survey description inside the
        // commented header.
        w.println("% Description of survey: " + sd.getSurvey().getSurveyDescription().replace("\n", "\n% "));
        w.println("%");
        w.print("% (LINE 1): LineType[-],ScrutinizeQuality[1/2/3],Date[YYYYMMDD],Time[hhmmssxx],Duration[1/100s],");
        w.print("StartLog[nmi],StopLog[nmi],Latitude[deg],");
        w.print("Longitude[deg],DepthMin[m],DepthMax[m],FrequencyMin[Hz],FrequencyMax[Hz],");
        w.print("ThresholdMin[dB],ThresholdMax[dB],AcousticCategory[-],");
        w.print("MinPhi[deg],MaxPhi[deg],");
        w.print("MinTheta[deg],MaxTheta[deg],");
        w.print("MinRange[m],MaxRange[m],");
        w.print("NoESDU");
        w.println();
        w.print("% (LINE_2): LineType[-],VerticalSectorNo_Theta[-],HorizontalAngle_Theta[deg],");
        w.print("RangeChannelThickness[m],RangeChannelMin[-],RangeChannelMax[-],");
        w.println("sV_Sum[-],sV_Range1[-],...");
        w.println();
        w.print("% (LINE_3): LineType[-],VerticalSectorNo_Theta[-],HorizontalAngle_Theta[deg],");
        w.print("RangeChannelThickness[m],RangeChannelMin[-],RangeChannelMax[-],");
        w.println("count_Sum[-],count_Range1[-],...");
        w.println();
    }

    // Values outside the open interval (0, 123456789) are written as 0.
    private static double clampPositive(double value) {
        // NaN fails both comparisons, so it is also written as 0.
        if (!(value > 0.0) || !(value < 123456789.0)) {
            value = 0.0;
        }
        return value;
    }

    @Override
    void writeRecord(PrintWriter w, SurveyData sd, int species) {
        DecimalFormatSymbols symbols = Formats.decimalSymbols();
        // int0 prints the ESDU count and the sample counts with no decimals.
        DecimalFormat int0 = new DecimalFormat("#0", symbols);
        DecimalFormat dec1 = new DecimalFormat("#0.0", symbols);
        DecimalFormat dec2 = new DecimalFormat("#0.00", symbols);
        DecimalFormat dec3 = new DecimalFormat("#0.000", symbols);
        DecimalFormat dec5 = new DecimalFormat("#0.00000", symbols);
        float[][][][] values = sd.getValues();
        // counts is indexed the same way as values: species, fan slot, sector slot, range slot.
        int[][][][] counts = sd.getCounts();
        w.print("1");
        FieldWriter.write(w, sd.getLineInfo().getQuality());
        FieldWriter.write(w, sd.getLineInfo().getCompId().getObservationDate());
        FieldWriter.write(w, sd.getLineInfo().getCompId().getObservationTime());
        FieldWriter.write(w, sd.getDuration());
        FieldWriter.write(w, dec2.format(sd.getPosition().getDistance()));
        // StopLog is the start distance plus the distance logged over the record; for example,
        // 12.50 + 0.75 gives 13.25.
        FieldWriter.write(w, dec2.format(sd.getPosition().getDistance() + sd.getLogDistance()));
        FieldWriter.write(w, dec5.format(sd.getPosition().getLatitude()));
        FieldWriter.write(w, dec5.format(sd.getPosition().getLongitude()));
        FieldWriter.write(w, dec3.format(sd.getDepthMin()));
        FieldWriter.write(w, dec3.format(sd.getDepthMax()));
        FieldWriter.write(w, dec1.format(clampPositive(sd.getFrequencyMin())));
        FieldWriter.write(w, dec1.format(clampPositive(sd.getFrequencyMax())));
        // Negating before and after the clamp lets negative dB thresholds through: -70 becomes 70,
        // passes, and is written as -70.000. A threshold at or above 0 dB, or NaN, collapses to
        // zero.
        FieldWriter.write(w, dec3.format(-1.0D * clampPositive(-1.0D * sd.getThresholdMin())));
        FieldWriter.write(w, dec3.format(-1.0D * clampPositive(-1.0D * sd.getThresholdMax())));
        FieldWriter.write(w, sd.getCategory(species).getCompId().getAcousticCategory());
        FieldWriter.write(w, dec3.format(sd.getPhiMin()));
        FieldWriter.write(w, dec3.format(sd.getPhiMax()));
        FieldWriter.write(w, dec3.format(sd.getThetaMin()));
        FieldWriter.write(w, dec3.format(sd.getThetaMax()));
        // Range channel numbers are printed with one decimal in the MinRange and MaxRange columns,
        // so channel 1 appears as 1.0.
        FieldWriter.write(w, dec1.format(sd.getFirstRangeChannel()));
        FieldWriter.write(w, dec1.format(sd.getLastRangeChannel()));
        FieldWriter.write(w, int0.format(sd.getEsduCount()));
        w.println();
        int j = 0;
        // Sector bounds are inclusive, and every sector gets its type-2 line before any type-3
        // line is written.
        for (int i = sd.getFirstSector(); i <= sd.getLastSector(); i++, j++) {
            // The angle is the sector's centre. With a 10-degree sector width, sector 1 gives 5.0
            // and sector 3 gives 25.0.
            double theta = (i - 0.5D) * sd.getLineInfo().getThetaDelta();

            w.print("2");
            FieldWriter.write(w, i);
            FieldWriter.write(w, dec1.format(theta));

            FieldWriter.write(w, dec1.format(sd.getLineInfo().getRangeDelta()));
            FieldWriter.write(w, sd.getFirstRangeChannel());
            FieldWriter.write(w, sd.getLastRangeChannel());
            // The printed sector number stays the external number, while the arrays are read at
            // the position returned by toSectorIndex.
            int hSec = sd.toSectorIndex(i);

            // Range slot 0 fills the sV_Sum column, then the inclusive channel range follows with
            // five decimals each.
            FieldWriter.write(w, dec3.format(values[species][0][hSec][0]));
            for (int r = sd.getFirstRangeChannel(); r <= sd.getLastRangeChannel(); r++) {
                FieldWriter.write(w, dec5.format(values[species][0][hSec][r]));
            }
            w.println();
        }
        j = 0;
        // The second pass repeats the sector, angle and channel fields, so each count line can be
        // matched to its sV line by sector number.
        for (int i = sd.getFirstSector(); i <= sd.getLastSector(); i++, j++) {
            double theta = (i - 0.5D) * sd.getLineInfo().getThetaDelta();

            w.print("3");
            FieldWriter.write(w, i);
            FieldWriter.write(w, dec1.format(theta));
            FieldWriter.write(w, dec1.format(sd.getLineInfo().getRangeDelta()));
            FieldWriter.write(w, sd.getFirstRangeChannel());
            FieldWriter.write(w, sd.getLastRangeChannel());
            int hSec = sd.toSectorIndex(i);

            // Range slot 0 fills the count_Sum column, then each channel count follows as a whole
            // number.
            FieldWriter.write(w, int0.format(counts[species][0][hSec][0]));
            for (int r = sd.getFirstRangeChannel(); r <= sd.getLastRangeChannel(); r++) {
                FieldWriter.write(w, int0.format(counts[species][0][hSec][r]));
            }
            w.println();
        }
    }
}
