/*
 * Writes PROMUS report 10, the vertical distribution of one species over fans and range. A record
 * is a type-1 summary line, then one type-2 sV line per fan from the first fan to the last. A
 * second pass over the same fans then writes type-3 count lines. Both passes read the fan slot
 * given by toFanIndex at sector index 0 and share one frequency step. As a result, a fan's sV line
 * and count line carry identical angle, frequency and channel fields. Fields are written through
 * FieldWriter with formatters built on each call.
 */
package no.torteno.promus.lsss.engine.database.promusreports;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.ReportHeader;
import no.torteno.tools.Formats;
import no.torteno.tools.text.FieldWriter;

final class VerticalDistributionReport
extends MultiFileReport
{
    VerticalDistributionReport(PromusReports reports) {
        // Report number 10 goes to the base class and matches the number printed in the header
        // text.
        super(10, reports);
    }

    @Override
    void writeHeader(PrintWriter w, SurveyData sd) {
        ReportHeader.writeVersion(w, "2.8.0");
        w.println("% PROMUS database report 10. Vertical distribution of one species. Averaged over all Theta. (Phi, R varies).");
        w.println("% Coordinate system - vertical angle: Phi=0 [deg] point vertically upwards. PhiIndex = FanNo. FanNo * FanThickness = FanAngle.");
        w.println("% Coordinate system - range: R = 0 [m] is on transducer.");
        w.println("% Coordinate system - horizontal angle: Theta = 0 [deg] is in cruise direction.");
        w.println("% Note that: sV = 4*PI*1852*1852*sv, and that Phi=0 is vertically up");
        w.println("% SHIP: " + sd.getSurvey().getPlatform().findPlatformName(sd.getSurvey()) + ",  NATION: " + sd.getSurvey().getPlatform().getNation().getNationName() + ",  SURVEY: " + sd.getSurvey().getCompId().getSurvey() + "(" + sd.getSurvey().getSurveyTitle() + ").");
        // Prefixing each newline with "% " keeps a multi-line survey description inside the
        // commented header.
        w.println("% Description of survey: " + sd.getSurvey().getSurveyDescription().replace("\n", "\n% "));
        w.println("%");
        w.print("% (LINE_1): LineType[-],ScrutinizeQuality[1/2/3],Date[YYYYMMDD],Time[hhmmssxx],Duration[1/100s],");
        w.print("StartLog[nmi],StopLog[nmi],Latitude[deg],");
        w.print("Longitude[deg],DepthMin[m],DepthMax[m],FrequencyMin[Hz],FrequencyMax[Hz],");
        w.print("ThresholdMin[dB],ThresholdMax[dB],AcousticCategory[-],");
        w.print("MinPhiIndex[-],MaxPhiIndex[-],");
        w.print("MinTheta[deg],MaxTheta[deg],");
        w.print("MinRange[m],MaxRange[m],");
        w.print("NoESDU");
        w.println();
        w.print("% (LINE_2): LineType[-],HorizontalSectorNo_Phi[-],VerticalAngle_Phi[deg],");
        w.print("3dB_Phi[deg],MainLobe_Phi[deg],");
        w.print("HorizontalAngle_Theta[deg],MeanFreq[Hz],");
        w.println("RangeChannelThickness[m],RangeChannelMin[-],RangeChannelMax[-],sV_Sum[-],sV_Range1[-],...");
        w.println();
        w.print("% (LINE_3): LineType[-],HorizontalSectorNo_Phi[-],VerticalAngle_Phi[deg],");
        w.print("3dB_Phi[deg],MainLobe_Phi[deg],");
        w.print("HorizontalAngle_Theta[deg],MeanFreq[Hz],");
        w.println("RangeChannelThickness[m],RangeChannelMin[-],RangeChannelMax[-],count_Sum[-],count_Range1[-],...");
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
        // int0 prints the ESDU count and the sample counts with no decimals, while the dec
        // formatters fix the number of decimals per field.
        DecimalFormat int0 = new DecimalFormat("#0", symbols);
        DecimalFormat dec1 = new DecimalFormat("#0.0", symbols);
        DecimalFormat dec2 = new DecimalFormat("#0.00", symbols);
        DecimalFormat dec3 = new DecimalFormat("#0.000", symbols);
        DecimalFormat dec5 = new DecimalFormat("#0.00000", symbols);
        float[][][][] values = sd.getValues();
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
        FieldWriter.write(w, dec1.format(VerticalDistributionReport.clampPositive(sd.getFrequencyMin())));
        FieldWriter.write(w, dec1.format(VerticalDistributionReport.clampPositive(sd.getFrequencyMax())));
        // Negating around the clamp lets negative dB thresholds through: -70 becomes 70, passes,
        // and is written as -70.000. A threshold at or above 0 dB, or NaN, collapses to zero.
        FieldWriter.write(w, dec3.format(-1.0 * VerticalDistributionReport.clampPositive(-1.0 * sd.getThresholdMin())));
        FieldWriter.write(w, dec3.format(-1.0 * VerticalDistributionReport.clampPositive(-1.0 * sd.getThresholdMax())));
        FieldWriter.write(w, sd.getCategory(species).getCompId().getAcousticCategory());
        FieldWriter.write(w, dec3.format(sd.getPhiMin()));
        FieldWriter.write(w, dec3.format(sd.getPhiMax()));
        FieldWriter.write(w, dec3.format(sd.getThetaMin()));
        FieldWriter.write(w, dec3.format(sd.getThetaMax()));
        // Range channel numbers are cast to double and printed with one decimal in the MinRange
        // and MaxRange columns, so channel 1 appears as 1.0.
        FieldWriter.write(w, dec1.format((double)sd.getFirstRangeChannel()));
        FieldWriter.write(w, dec1.format((double)sd.getLastRangeChannel()));
        // The ESDU count closes the type-1 line as a whole number.
        FieldWriter.write(w, int0.format(sd.getEsduCount()));
        w.println();
        // Frequency is spread linearly across the fans. With 70000 to 120000 Hz over fans 1 to 6
        // the step is 10000, so fan 3 (step 2) gets 90000. With a single fan the step stays 0,
        // which avoids dividing by zero, and that fan gets FrequencyMin.
        float freqStep = 0.0f;
        if (sd.getLastFan() != sd.getFirstFan()) {
            freqStep = (sd.getFrequencyMax() - sd.getFrequencyMin()) / (float)(sd.getLastFan() - sd.getFirstFan());
        }
        int step = 0;
        for (int phi = sd.getFirstFan(); phi <= sd.getLastFan(); ++step, ++phi) {
            // The fan number is shifted down by one, so fan 1 lies at 0 degrees and, with a
            // 5-degree fan width, fan 4 lies at 15.0.
            double angle = (phi - 1) * sd.getLineInfo().getPhiDelta();
            double freq = sd.getFrequencyMin() + step * freqStep;
            w.print("2");
            FieldWriter.write(w, phi);
            FieldWriter.write(w, dec1.format(angle));
            // The constants 5.00 and 10.00 fill the 3dB_Phi and MainLobe_Phi columns on every
            // line.
            FieldWriter.write(w, dec2.format(5L));
            FieldWriter.write(w, dec2.format(10L));
            // This is the midpoint of the theta span; for example, -30 and 30 give 0.0.
            FieldWriter.write(w, dec1.format((sd.getThetaMin() + sd.getThetaMax()) / 2.0f));
            FieldWriter.write(w, dec1.format(freq));
            FieldWriter.write(w, dec1.format(sd.getLineInfo().getRangeDelta()));
            FieldWriter.write(w, sd.getFirstRangeChannel());
            FieldWriter.write(w, sd.getLastRangeChannel());
            int phiIndex = sd.toFanIndex(phi);
            // Range slot 0 fills the sV_Sum column ahead of the per-channel values.
            FieldWriter.write(w, dec3.format(values[species][phiIndex][0][0]));
            // Both channel bounds are inclusive, so channels 1 to 50 give 50 columns after the
            // sum.
            for (int r = sd.getFirstRangeChannel(); r <= sd.getLastRangeChannel(); ++r) {
                FieldWriter.write(w, dec5.format(values[species][phiIndex][0][r]));
            }
            w.println();
        }
        int countStep = 0;
        // countStep restarts at 0, so each count line gets the same interpolated frequency as the
        // sV line for that fan.
        for (int phi = sd.getFirstFan(); phi <= sd.getLastFan(); ++countStep, ++phi) {
            double angle = (phi - 1) * sd.getLineInfo().getPhiDelta();
            double freq = sd.getFrequencyMin() + countStep * freqStep;
            w.print("3");
            FieldWriter.write(w, phi);
            FieldWriter.write(w, dec1.format(angle));
            FieldWriter.write(w, dec2.format(5L));
            FieldWriter.write(w, dec2.format(10L));
            FieldWriter.write(w, dec1.format((sd.getThetaMin() + sd.getThetaMax()) / 2.0f));
            FieldWriter.write(w, dec1.format(freq));
            FieldWriter.write(w, dec1.format(sd.getLineInfo().getRangeDelta()));
            FieldWriter.write(w, sd.getFirstRangeChannel());
            FieldWriter.write(w, sd.getLastRangeChannel());
            int phiIndex = sd.toFanIndex(phi);
            // Counts are widened to long and printed as whole numbers, with slot 0 in the
            // count_Sum column.
            FieldWriter.write(w, int0.format((long)counts[species][phiIndex][0][0]));
            for (int r = sd.getFirstRangeChannel(); r <= sd.getLastRangeChannel(); ++r) {
                FieldWriter.write(w, int0.format((long)counts[species][phiIndex][0][r]));
            }
            w.println();
        }
    }
}
