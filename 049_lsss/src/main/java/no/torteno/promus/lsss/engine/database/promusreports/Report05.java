package no.torteno.promus.lsss.engine.database.promusreports;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.ReportHeader;
import no.torteno.tools.Formats;
import no.torteno.tools.text.FieldWriter;

final class Report05 extends MultiFileReport {

    Report05(PromusReports controller) {
        super(5, controller);
    }

    @Override
    void writeHeader(final PrintWriter output, final SurveyData data) {
        ReportHeader.writeVersion(output, "2.7.0");
        output.println("% PROMUS database report 05. One species, all fans. One species, all ranges of all fans (i.e. increasing ranges and increasing vertical angles phi).");
        output.println("% Coordinate system - vertical angle: Phi=0 point vertically upwards, FanNo * FanThickness = FanAngle ");
        output.println("% Coordinate system - range: R = 0 is on transducer, RangeCh *  ");
        output.println("% Coordinate system - horizontal angle: Theta = 0 is in cruise direction, VerticalFanNo * BeamHorizontalThickness = HorizontalBeamAngle");
        output.println("% Note that: sV = 4*PI*1852*1852*sv, and that Phi=0 is vertically up");
        output.println("% SHIP: " + data.getSurvey().getPlatform().findPlatformName(data.getSurvey()) + ",  NATION: " + data.getSurvey().getPlatform().getNation().getNationName()
                + ",  SURVEY: " + data.getSurvey().getCompId().getSurvey() + "(" + data.getSurvey().getSurveyTitle() + ")."
        );
        output.println("% Description of survey: " + data.getSurvey().getSurveyDescription().replace("\n", "\n% ") + "."
        );
        output.println("%");
        output.print("% (LINE_1): LineType[-],ScrutinizeQuality[1/2/3],Date[YYYYMMDD],Time[hhmmssxx],Duration[1/100s],");
        output.print("StartLog[nmi],StopLog[nmi],Latitude[deg],");
        output.print("Longitude[deg],DepthMin[m],DepthMax[m],FrequencyMin[Hz],FrequencyMax[Hz],");
        output.print("ThresholdMin[dB],ThresholdMax[dB],AcousticCategory[-],");
        output.print("VerticalSectorThickness[deg],MinPhi[-],MaxPhi[-],");
        output.print("HorizontalSectorThickness[deg],MinTheta[-],MaxTheta[-]");
        output.println();
        output.print("% (LINE_2): LineType[-],HorizontalSectorNo_Phi[-],VerticalAngle_Phi[deg],");
        output.print("VerticalSectorNo_Theta[-],HorizontalAngle_Theta[deg],MeanFreqOfSector[Hz],");
        output.println("RangeChannelThickness[m],RangeChannelMin[-],RangeChannelMax[-],sV_Sum[-],sV_Range1[-],...");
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
        FieldWriter.write(output, df3.format(data.getLineInfo().getThetaDelta()));
        FieldWriter.write(output, data.getFirstSector());
        FieldWriter.write(output, data.getLastSector());
        output.println();

        // Here the fan count is the divisor, so each fan gets the centre of its share: 38000 to
        // 42000 Hz over 2 fans gives a step of 2000 and frequencies of 39000 and 41000.
        final int nrows = (data.getLastFan() - data.getFirstFan()) + 1;
        final float freqStep = (data.getLineInfo().getFrequencyMax() - data.getLineInfo().getFrequencyMin()) / nrows;
        int fanOffset = 0;
        for (int i = data.getFirstFan(); i <= data.getLastFan(); i++) {
            // Computed once per fan, so every sector line of that fan repeats the same frequency.
            final double meanFrequency = data.getLineInfo().getFrequencyMin() + (0.5 + fanOffset) * freqStep;
            // sectorOffset restarts at zero for every fan, so theta counts from thetaMin each time.
            int sectorOffset = 0;
            for (int j = data.getFirstSector(); j <= data.getLastSector(); j++) {

                output.print("2"); //Line2
                FieldWriter.write(output, i);
                // The fan centre angle uses the fan's offset, not its number: phiMin 0 and
                // thickness 5 give 2.5 for the first fan, whatever its number.
                FieldWriter.write(output, df1.format(data.getLineInfo().getPhiMin() + (0.5 + fanOffset) * data.getLineInfo().getPhiDelta()));
                FieldWriter.write(output, j);
                // Sector centre measured from thetaMin. thetaMin -20 with thickness 10
                // gives -15.0, -5.0, 5.0.
                FieldWriter.write(output, df1.format(data.getLineInfo().getThetaMin() + (0.5 + sectorOffset) * data.getLineInfo().getThetaDelta()));
                FieldWriter.write(output, df1.format(meanFrequency));
                FieldWriter.write(output, df3.format(data.getLineInfo().getRangeDelta()));
                FieldWriter.write(output, data.getFirstRangeChannel());
                FieldWriter.write(output, data.getLastRangeChannel());
                final int fanIndex = data.toFanIndex(i);
                // Both the fan and sector numbers are converted to array positions before the
                // values are read.
                final int sectorIndex = data.toSectorIndex(j);
                FieldWriter.write(output, df3.format(values[category][fanIndex][sectorIndex][0])); // Summed (per beam) value for category
                // Writes one value per channel from FirstRangeChannel to LastRangeChannel
                // inclusive, after the summed value in element 0.
                for (int d = data.getFirstRangeChannel(); d <= data.getLastRangeChannel(); d++) {
                    FieldWriter.write(output, df3.format(values[category][fanIndex][sectorIndex][d]));
                }
                output.println();
                sectorOffset++;
            }
            // fanOffset moves only after all sectors of a fan are done, so the phi and frequency
            // columns stay fixed across that fan's sector lines.
            fanOffset++;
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
