package no.torteno.promus.lsss.engine.database.promusreports;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.ReportHeader;
import no.torteno.tools.Formats;
import no.torteno.tools.text.FieldWriter;

final class Report03 extends MultiFileReport {

    Report03(final PromusReports controller) {
        super(3, controller);
    }

    @Override
    void writeHeader(final PrintWriter output, final SurveyData data) {
        // The version line is written before any % line, so the header always starts with it.
        ReportHeader.writeVersion(output, "2.8.0");
        output.println("% PROMUS database report 03. One species, sum-range of all fans (i.e. increasing vertical angles phi).");
        output.println("% SHIP: " + data.getSurvey().getPlatform().findPlatformName(data.getSurvey()) + ",  NATION: " + data.getSurvey().getPlatform().getNation().getNationName()
                + ",  SURVEY: " + data.getSurvey().getCompId().getSurvey() + "(" + data.getSurvey().getSurveyTitle() + ").");
        output.println("% Description of survey: " + data.getSurvey().getSurveyDescription().replace("\n", "\n% ") + ".");
        output.println("%");
        output.print("% (LINE_1): LineType[-],ScrutinizeQuality[1/2/3],Date[YYYYMMDD],Time[hhmmssxx],Duration[1/100s],");
        output.print("StartLog[nmi],StopLog[nmi],Latitude[deg],");
        output.print("Longitude[deg],DepthMin[m],DepthMax[m],FrequencyMin[Hz],FrequencyMax[Hz],");
        output.print("ThresholdMin[dB],ThresholdMax[dB],AcousticCategory[-],");
        output.print("MeanAngleOfFans[deg],MeanFrequencyOfFans[deg],sV_Fan0[-]");
        output.println();
        output.print("% (LINE_2): LineType[-],ChannelThickness[deg],FirstFan[-],LastFan[-],");
        output.print("AngleOfFan1[deg],FrequencyOfFan1[deg],sV_Fan1[-],");
        output.print("AngleOfFan2[deg],FrequencyOfFan2[deg],sV_Fan2[-],... ");
        output.println();
    }

    @Override
    void writeRecord(final PrintWriter output, final SurveyData data, final int category) {
        final DecimalFormatSymbols dfs = Formats.decimalSymbols();
        final DecimalFormat df1 = new DecimalFormat("#0.0", dfs);
        final DecimalFormat df3 = new DecimalFormat("#0.000", dfs);
        // The three formats give one, three and five fraction digits, e.g. a latitude of 59.123456
        // prints as 59.12346 with df5.
        final DecimalFormat df5 = new DecimalFormat("#0.00000", dfs);

        final float[][][][] values = data.getValues();

        output.print("1");
        FieldWriter.write(output, data.getLineInfo().getQuality());
        FieldWriter.write(output, data.getLineInfo().getCompId().getObservationDate());
        FieldWriter.write(output, data.getLineInfo().getCompId().getObservationTime());
        FieldWriter.write(output, data.getLineInfo().getDuration());

        FieldWriter.write(output, df3.format(data.getPosition().getDistance()));
        // StopLog is the start log plus the line's distance interval, e.g. 120.5 + 0.1 prints as
        // 120.600.
        FieldWriter.write(output, df3.format(data.getPosition().getDistance() + data.getLineInfo().getDistanceInterval()));
        FieldWriter.write(output, df5.format(data.getPosition().getLatitude()));
        FieldWriter.write(output, df5.format(data.getPosition().getLongitude()));
        FieldWriter.write(output, df3.format(data.getLineInfo().getDepthMin()));
        FieldWriter.write(output, df3.format(data.getLineInfo().getDepthMax()));
        FieldWriter.write(output, df1.format(sanitize(data.getLineInfo().getFrequencyMin())));
        FieldWriter.write(output, df1.format(sanitize(data.getLineInfo().getFrequencyMax())));
        // Thresholds are negated so that the positive-only range check in sanitize can be applied,
        // then negated back. -70 dB becomes 70, passes, and prints as -70.000, while a positive or
        // zero threshold is written as zero.
        FieldWriter.write(output, df3.format(-1.0 * sanitize(-1.0 * data.getLineInfo().getThresholdMin())));
        FieldWriter.write(output, df3.format(-1.0 * sanitize(-1.0 * data.getLineInfo().getThresholdMax())));
        FieldWriter.write(output, data.getCategory(category).getCompId().getAcousticCategory());

        // The mean fan number times the fan thickness: fans 2 to 6 with a thickness of 5 give (2 +
        // 6) / 2 = 4, so 20.000.
        final double meanAngle = ((data.getFirstFan() + data.getLastFan()) / 2.0) * data.getLineInfo().getPhiDelta();
        // This mean uses the raw frequencies, not the sanitized ones written earlier on this line.
        final double meanFrequency = (data.getLineInfo().getFrequencyMin() + data.getLineInfo().getFrequencyMax()) / 2.0f;
        // The step divides by the gaps between fans, so the first and last fans get exactly
        // FrequencyMin and FrequencyMax: 70000 to 110000 Hz over fans 2 to 6 gives 10000 per fan.
        // With a single fan, Math.max makes the divisor 1, not 0, so the step times 0 stays
        // finite.
        final double frequencyStep = (data.getLineInfo().getFrequencyMax() - data.getLineInfo().getFrequencyMin()) / Math.max(1, data.getLastFan() - data.getFirstFan());
        FieldWriter.write(output, df3.format(meanAngle));
        FieldWriter.write(output, df1.format(meanFrequency));
        FieldWriter.write(output, df3.format(values[category][0][0][0])); // Summed (per beam) value for category
        output.println();

        output.print("2");
        FieldWriter.write(output, df3.format(data.getLineInfo().getPhiDelta()));
        FieldWriter.write(output, data.getFirstFan());
        FieldWriter.write(output, data.getLastFan());

        // The loop walks array indices, not fan numbers, and converts each index back to a fan
        // number for the angle.
        for (int i = data.toFanIndex(data.getFirstFan()); i <= data.toFanIndex(data.getLastFan()); i++) {
            FieldWriter.write(output, df3.format(data.toFanNumber(i) * data.getLineInfo().getPhiDelta()));
            // The offset from the first fan's index picks the frequency, e.g. the third fan in the
            // example above gets 2 × 10000 + 70000 = 90000.0.
            FieldWriter.write(output, df1.format(frequencyStep * (i - data.toFanIndex(data.getFirstFan())) + data.getLineInfo().getFrequencyMin()));
            FieldWriter.write(output, df3.format(values[category][i][0][0]));
        }
        output.println();

    }

    // Values outside (0, 123456789) are treated as missing
    private static double sanitize(final double potentiallyInvalid) {
        if (potentiallyInvalid > 0.0 && potentiallyInvalid < 123456789.0) {
            return potentiallyInvalid;
        } else {
            return 0.0;
        }
    }

}
