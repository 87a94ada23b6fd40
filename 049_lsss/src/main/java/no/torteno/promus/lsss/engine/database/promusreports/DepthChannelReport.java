/*
 * Writes PROMUS report 12 as text for one species. The output is a commented legend of line
 * layouts, followed per record by a type-1 summary line and then one type-2 line per fan, from the
 * first fan to the last. Each type-2 line carries the fan's angle, an interpolated frequency, the
 * range channel bounds and sV values read from the four-level values array at sector index 0.
 * Every field goes through FieldWriter, using fixed-decimal formatters built from one shared
 * symbol set.
 */
package no.torteno.promus.lsss.engine.database.promusreports;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.ReportHeader;
import no.torteno.tools.Formats;
import no.torteno.tools.text.FieldWriter;

final class DepthChannelReport
extends MultiFileReport
{
    DepthChannelReport(PromusReports reports) {
        // Report number 12 is passed to the base class and matches the number printed in the
        // header text.
        super(12, reports);
    }

    @Override
    void writeHeader(PrintWriter w, SurveyData sd) {
        ReportHeader.writeVersion(w, "2.7.0");
        w.println("% PROMUS database report 12. Vertical distribution of one species in depth channels.");
        w.println("% Coordinate system - horizontal angle: Theta = 0 [deg] is in cruise direction.");
        w.println("% Note that: sV = 4*PI*1852*1852*sv, and that Phi=0 is vertically up");
        w.println("% SHIP: " + sd.getSurvey().getPlatform().findPlatformName(sd.getSurvey()) + ",  NATION: " + sd.getSurvey().getPlatform().getNation().getNationName() + ",  SURVEY: " + sd.getSurvey().getCompId().getSurvey() + "(" + sd.getSurvey().getSurveyTitle() + ").");
        // Each newline in the survey description is followed by "% ", so a multi-line description
        // stays inside the commented header block.
        w.println("% Description of survey: " + sd.getSurvey().getSurveyDescription().replace("\n", "\n% "));
        w.println("%");
        w.print("% (LINE_1): LineType[-],ScrutinizeQuality[1/2/3],Date[YYYYMMDD],Time[hhmmssxx],Duration[1/100s],");
        w.print("StartLog[nmi],StopLog[nmi],Latitude[deg],");
        w.print("Longitude[deg],DepthMin[m],DepthMax[m],FrequencyMin[Hz],FrequencyMax[Hz],");
        w.print("ThresholdMin[dB],ThresholdMax[dB],AcousticCategory[-],");
        w.print("MinTheta[deg],MaxTheta[deg]");
        w.println();
        w.print("% (LINE_2): LineType[-],");
        w.print("HorizontalAngle_Theta[deg],MeanFreq[Hz],");
        w.println("DepthChannelThickness[m],DepthChannelMin[-],DepthChannelMax[-],sV_Sum[-],sV_Ch1[-],...");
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
        // The formatters are local to each call and share one symbol set, so every field of the
        // record uses the same decimal separator.
        DecimalFormatSymbols symbols = Formats.decimalSymbols();
        DecimalFormat dec1 = new DecimalFormat("#0.0", symbols);
        DecimalFormat dec2 = new DecimalFormat("#0.00", symbols);
        DecimalFormat dec3 = new DecimalFormat("#0.000", symbols);
        DecimalFormat dec5 = new DecimalFormat("#0.00000", symbols);
        float[][][][] values = sd.getValues();
        sd.getEsduCount();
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
        FieldWriter.write(w, dec1.format(DepthChannelReport.clampPositive(sd.getFrequencyMin())));
        FieldWriter.write(w, dec1.format(DepthChannelReport.clampPositive(sd.getFrequencyMax())));
        // Thresholds are negated around the clamp so that negative dB values survive. For example,
        // -70 becomes 70, passes the clamp, and is written back as -70.000. A threshold at or
        // above 0 dB, or NaN, collapses to zero.
        FieldWriter.write(w, dec3.format(-1.0 * DepthChannelReport.clampPositive(-1.0 * sd.getThresholdMin())));
        FieldWriter.write(w, dec3.format(-1.0 * DepthChannelReport.clampPositive(-1.0 * sd.getThresholdMax())));
        FieldWriter.write(w, sd.getCategory(species).getCompId().getAcousticCategory());
        FieldWriter.write(w, dec3.format(sd.getThetaMin()));
        FieldWriter.write(w, dec3.format(sd.getThetaMax()));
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
            // The angle here is the fan number times the fan width, so fan 0 lies at 0 degrees and
            // fan 3 with a 5-degree width at 15.0.
            double angle = phi * sd.getLineInfo().getPhiDelta();
            double freq = sd.getFrequencyMin() + step * freqStep;
            w.print("2");
            FieldWriter.write(w, phi);
            FieldWriter.write(w, dec1.format(angle));
            // The constants 5.00 and 10.00 are written on every type-2 line, whatever the data.
            FieldWriter.write(w, dec2.format(5L));
            FieldWriter.write(w, dec2.format(10L));
            // This is the midpoint of the theta span; for example, -30 and 30 give 0.0.
            FieldWriter.write(w, dec1.format((sd.getThetaMin() + sd.getThetaMax()) / 2.0f));
            FieldWriter.write(w, dec1.format(freq));
            FieldWriter.write(w, dec1.format(sd.getLineInfo().getRangeDelta()));
            FieldWriter.write(w, sd.getFirstRangeChannel());
            FieldWriter.write(w, sd.getLastRangeChannel());
            int phiIndex = sd.toFanIndex(phi);
            // Range slot 0 fills the sum column ahead of the per-channel values, and toFanIndex
            // turns the fan number into the array position that is read.
            FieldWriter.write(w, dec3.format(values[species][phiIndex][0][0]));
            // Both channel bounds are inclusive, so channels 1 to 50 give 50 columns after the
            // sum.
            for (int r = sd.getFirstRangeChannel(); r <= sd.getLastRangeChannel(); ++r) {
                FieldWriter.write(w, dec5.format(values[species][phiIndex][0][r]));
            }
            w.println();
        }
    }
}
