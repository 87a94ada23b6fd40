package no.torteno.promus.lsss.engine.database.promusreports;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.ReportHeader;
import no.torteno.tools.Formats;
import no.torteno.tools.text.FieldWriter;

final class Report04 extends MultiFileReport {

    Report04(PromusReports controller) {
        super(4, controller);
    }

    @Override
    void writeHeader(final PrintWriter output, final SurveyData data) {
        ReportHeader.writeVersion(output, "2.8.0");
        output.println("% PROMUS database report 04. One species, all fans. One species, all ranges of all fans (i.e. increasing ranges and increasing vertical angles phi).");
        output.println("% Coordinate system - vertical angle: Phi=0 point vertically upwards, FanNo * FanThickness = FanAngle ");
        output.println("% Coordinate system - range: R = 0 is on transducer, RangeCh *  ");
        output.println("% Coordinate system - range: R = 0 is on transducer, RangeCh *  ");
        output.println("% Note that: sV = 4*PI*1852*1852*sv, and that Phi=0 is vertically up");
        output.println("% SHIP: " + data.getSurvey().getPlatform().findPlatformName(data.getSurvey()) + ",  NATION: " + data.getSurvey().getPlatform().getNation().getNationName()
                + ",  SURVEY: " + data.getSurvey().getCompId().getSurvey() + "(" + data.getSurvey().getSurveyTitle() + ").");
        output.println("% Description of survey: " + data.getSurvey().getSurveyDescription().replace("\n", "\n% ") + ".");
        output.println("%");
        output.print("% (LINE_1): LineType[-],ScrutinizeQuality[1/2/3],Date[YYYYMMDD],Time[hhmmssxx],Duration[1/100s],");
        output.print("StartLog[nmi],StopLog[nmi],Latitude[deg],");
        output.print("Longitude[deg],DepthMin[m],DepthMax[m],FrequencyMin[Hz],FrequencyMax[Hz],");
        output.print("ThresholdMin[dB],ThresholdMax[dB],AcousticCategory[-],");
        output.print("FanThickness[deg],MinPhi[-], MaxPhi[-]");
        output.println();
        // LINE_2 and LINE_3 are documented with the same columns so one parser can read both; only
        // the line type and the fan number differ.
        output.println("% (LINE_2): LineType[-],SumFanNo[-],FanAngle[deg],FanFreq[Hz],RangeChannelThickness[m],RangeChannelMin[-],RangeChannelMax,sV_Sum[-],sV_Range1[-],...");
        output.println("% (LINE_3): LineType[-],FanNo[-],FanAngle[deg],FanFreq[Hz],RangeChannelThickness[m],RangeChannelMin[-],RangeChannelMax,sV_Sum[-],sV_Range1[-],...");
        output.println();
    }

    @Override
    void writeRecord(final PrintWriter output, final SurveyData data, final int category) {
        final DecimalFormatSymbols dfs = Formats.decimalSymbols();
        final DecimalFormat df1 = new DecimalFormat("#0.0", dfs);
        final DecimalFormat df3 = new DecimalFormat("#0.000", dfs);
        final DecimalFormat df5 = new DecimalFormat("#0.00000", dfs);

        final float[][][][] values = data.getValues();

        output.print("1");
        FieldWriter.write(output, data.getLineInfo().getQuality());
        FieldWriter.write(output, data.getLineInfo().getCompId().getObservationDate());
        FieldWriter.write(output, data.getLineInfo().getCompId().getObservationTime());
        FieldWriter.write(output, data.getLineInfo().getDuration()); //Duration

        FieldWriter.write(output, df3.format(data.getPosition().getDistance())); //StartLog
        FieldWriter.write(output, df3.format(data.getPosition().getDistance() + data.getLineInfo().getDistanceInterval())); //StopLog
        FieldWriter.write(output, df5.format(data.getPosition().getLatitude()));
        FieldWriter.write(output, df5.format(data.getPosition().getLongitude()));
        FieldWriter.write(output, df3.format(data.getLineInfo().getDepthMin()));
        FieldWriter.write(output, df3.format(data.getLineInfo().getDepthMax()));
        FieldWriter.write(output, df1.format(sanitize(data.getLineInfo().getFrequencyMin())));
        FieldWriter.write(output, df1.format(sanitize(data.getLineInfo().getFrequencyMax())));
        FieldWriter.write(output, df3.format(-1.0 * sanitize(-1.0 * data.getLineInfo().getThresholdMin()))); //Thresholds are negated before the range check
        FieldWriter.write(output, df3.format(-1.0 * sanitize(-1.0 * data.getLineInfo().getThresholdMax())));
        FieldWriter.write(output, data.getCategory(category).getCompId().getAcousticCategory());
        FieldWriter.write(output, df3.format(data.getLineInfo().getPhiDelta()));
        FieldWriter.write(output, data.getFirstFan()); //FirstFan
        FieldWriter.write(output, data.getLastFan()); //LastFan
        output.println();

        output.print("2"); //Line 2 - Summed fans
        // Fan number 0 tags the summed line, and fan index 0 of the values array supplies its
        // numbers.
        FieldWriter.write(output, 0);
        final double meanFrequency = (data.getLineInfo().getFrequencyMin() + data.getLineInfo().getFrequencyMax()) / 2.0;
        // The summed line's angle is the middle of the whole phi span, e.g. phiMin 0 and phiMax 20
        // give 10.0.
        FieldWriter.write(output, df1.format((data.getLineInfo().getPhiMin() + data.getLineInfo().getPhiMax()) / 2.0));
        FieldWriter.write(output, df1.format(meanFrequency));
        FieldWriter.write(output, df3.format(data.getLineInfo().getRangeDelta()));
        FieldWriter.write(output, data.getFirstRangeChannel());
        FieldWriter.write(output, data.getLastRangeChannel());
        FieldWriter.write(output, df3.format(values[category][0][0][0])); // Summed (per beam) value for category
        // After the sum come LastRangeChannel - FirstRangeChannel + 1 values, one per channel,
        // e.g. 50 values for channels 1 to 50.
        for (int d = data.getFirstRangeChannel(); d <= data.getLastRangeChannel(); d++) {
            FieldWriter.write(output, df3.format(values[category][0][0][d]));
        }
        output.println();

        // The step divides by the number of fans, not the gaps, so each fan gets the centre
        // frequency of its share. For example, 70000 to 110000 Hz over 4 fans gives a step of
        // 10000 and frequencies 75000, 85000, 95000 and 105000. freqStep holds a step in Hz.
        final int ncols = (data.getLastFan() - data.getFirstFan()) + 1;
        final float freqStep = (data.getLineInfo().getFrequencyMax() - data.getLineInfo().getFrequencyMin()) / ncols;
        // n counts fans from 0 while i holds the fan number, so angles and frequencies are placed
        // by position in the range, not by fan number.
        int n = 0;
        for (int i = data.getFirstFan(); i <= data.getLastFan(); i++) {

            output.print("3"); //Line3 - Individually listed fans (delta angle)
            FieldWriter.write(output, i);
            // Fan centre angle: phiMin 0 and thickness 5 over three fans give 2.5, 7.5 and 12.5.
            FieldWriter.write(output, df1.format(data.getLineInfo().getPhiMin() + (0.5 + n) * data.getLineInfo().getPhiDelta()));
            FieldWriter.write(output, df1.format(data.getLineInfo().getFrequencyMin() + (0.5 + n) * freqStep));
            FieldWriter.write(output, df3.format(data.getLineInfo().getRangeDelta()));
            FieldWriter.write(output, data.getFirstRangeChannel());
            FieldWriter.write(output, data.getLastRangeChannel());
            // The fan number is converted to its position in the values array before indexing.
            final int fanIndex = data.toFanIndex(i);
            FieldWriter.write(output, df3.format(values[category][fanIndex][0][0])); // Summed (per beam) value for category
            for (int d = data.getFirstRangeChannel(); d <= data.getLastRangeChannel(); d++) {
                FieldWriter.write(output, df3.format(values[category][fanIndex][0][d]));
            }
            output.println();
            n++;
        }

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
