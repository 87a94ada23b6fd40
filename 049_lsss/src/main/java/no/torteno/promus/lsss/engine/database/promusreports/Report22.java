/*
 * Produces report 22, which gives summed sV values and their counts per fan and sector for each
 * output file. The header writes its text lines directly, including ship, nation and survey names
 * taken from the survey object. Each record writes LINE_1 through ReportLines. It then writes one
 * LINE_2 row of sums and one LINE_3 row of counts for every fan and sector pair, in the same
 * fan-major order. Both row types index their arrays as [fileNum][fan slot][sector slot][range
 * channel], converting fan and sector numbers to slots with toFanIndex and toSectorIndex.
 */
package no.torteno.promus.lsss.engine.database.promusreports;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.ReportHeader;
import no.torteno.tools.Formats;
import no.torteno.tools.io.ColumnWriter;

/**
 * Print format 22: Similar to report 5, except that this is accumulated values
 * and show count. One species, all fans: One species, all ranges of all fans (i.e.
 * increasing ranges and increasing vertical angles phi). Coordinate system - vertical
 * angle: Phi=0 point vertically upwards, FanNo * FanThickness = FanAngle
 * Coordinate system - range: R = 0 is on transducer, RangeCh *  Coordinate system -
 * horizontal angle: Theta = 0 is in cruise direction, VerticalFanNo *
 * BeamHorizontalThickness = HorizontalBeamAngle Note that: SV = 4*PI*1852*1852*Sv,
 * etc. Phi=0 er vertikalt opp.
 */
final class Report22 extends MultiFileReport {

    Report22(PromusReports parent) {
        super(22, parent);
    }

    @Override
    void writeHeader(PrintWriter writer, SurveyData data) {
        ReportHeader.writeVersion(writer, "2.7.0");
        writer.println("% PROMUS database report 22. Similar to report 5, except that this is accumulated values and show count.");
        writer.println("% One species, all fans. One species, all ranges of all fans (i.e. increasing ranges and increasing vertical angles phi).");
        writer.println("% Coordinate system - vertical angle: Phi=0 point vertically upwards, FanNo * FanThickness = FanAngle ");
        writer.println("% Coordinate system - range: R = 0 is on transducer, RangeCh *  ");
        writer.println("% Coordinate system - horizontal angle: Theta = 0 is in cruise direction, VerticalFanNo * BeamHorizontalThickness = HorizontalBeamAngle");
        writer.println("% Note that: sV = 4*PI*1852*1852*sv, and that Phi=0 is vertically up");
        writer.println("% SHIP: " + data.getSurvey().getPlatform().findPlatformName(data.getSurvey())
                + ",  NATION: " + data.getSurvey().getPlatform().getNation().getNationName()
                + ",  SURVEY: " + data.getSurvey().getCompId().getSurvey()
                + "(" + data.getSurvey().getSurveyTitle() + ").");
        // Embedded newlines in the description are replaced with a newline plus "% ", so every
        // continuation line still starts with the comment marker.
        writer.println("% Description of survey: " + data.getSurvey().getSurveyDescription().replace("\n", "\n% ") + ".");
        writer.println("%");

        // Header LINE_1:
        writer.print("% (LINE_1): LineType[-],ScrutinizeQuality[1/2/3],Date[YYYYMMDD],Time[hhmmssxx],Duration[1/100s],");
        writer.print("StartLog[nmi],StopLog[nmi],Latitude[deg],");
        writer.print("Longitude[deg],DepthMin[m],DepthMax[m],FrequencyMin[Hz],FrequencyMax[Hz],");
        writer.print("ThresholdMin[dB],ThresholdMax[dB],AcousticCategory[-],");
        writer.print("VerticalSectorThickness[deg],MinPhi[-],MaxPhi[-],");
        writer.print("HorizontalSectorThickness[deg],MinTheta[-],MaxTheta[-],");
        writer.print("ESDU-count");
        writer.println();

        // Header LINE_2:
        writer.print("% (LINE_2): LineType[-],HorizontalSectorNo_Phi[-],VerticalAngle_Phi[deg],");
        writer.print("VerticalSectorNo_Theta[-],HorizontalAngle_Theta[deg],MeanFreqOfSector[Hz],");
        writer.print("RangeChannelThickness[m],RangeChannelMin[-],RangeChannelMax[-],");
        writer.print("sV_Sum[-],sV_Range1[-],...");
        writer.println();

        // Header LINE_3:
        writer.print("% (LINE_3): LineType[-],HorizontalSectorNo_Phi[-],VerticalAngle_Phi[deg],");
        writer.print("VerticalSectorNo_Theta[-],HorizontalAngle_Theta[deg],MeanFreqOfSector[Hz],");
        writer.print("RangeChannelThickness[m],RangeChannelMin[-],RangeChannelMax[-],");
        writer.println("sV_Sum_Count[#],sV_Range1_Count[#],...");
        // The preceding println ends LINE_3's description, and this extra println leaves a blank
        // line between the header and the first record.
        writer.println();
    }

    @Override
    void writeRecord(PrintWriter writer, SurveyData data, int fileNum) {
        DecimalFormatSymbols dfs = Formats.decimalSymbols();
        DecimalFormat intf = new DecimalFormat("#0", dfs);
        DecimalFormat floatf1 = new DecimalFormat("#0.0", dfs);
        DecimalFormat floatf3 = new DecimalFormat("#0.000", dfs);
        DecimalFormat floatf5 = new DecimalFormat("#0.00000", dfs);
        // sf prints the per-range sums in scientific notation with up to four fraction digits,
        // while floatf3 is used for the sum column and the range thickness.
        DecimalFormat sf = new DecimalFormat("0.####E0", dfs);
        // fs and as are the fan and sector numbers that are printed, while p and r are their
        // zero-based offsets, which drive the frequency step and the angle centres.
        int fs, as, p, r;
        double freq;
        float[][][][] vals = data.getValues();
        int[][][][] cnts = data.getCounts();

        // // Part 1: LINE_1:
        ReportLines.writeLineRecord(writer, data, fileNum);

        // // Part 2: LINE_2:
        int rows = data.getLastFan() - data.getFirstFan() + 1;
        // The step puts the first row at FrequencyMin and the last at FrequencyMax. For example,
        // 20000 to 30000 Hz over 3 rows gives steps of 5000. A single row prints FrequencyMin.
        float freqinc = (data.getLineInfo().getFrequencyMax() - data.getLineInfo().getFrequencyMin()) / Math.max(1, rows - 1);
        // Rows are written fan by fan, with the sectors of each fan nested inside. LINE_3 repeats
        // this order so the sum rows and count rows line up.
        for (fs = data.getFirstFan(), p = 0; fs <= data.getLastFan(); fs++, p++) {
            freq = data.getLineInfo().getFrequencyMin() + p * freqinc;

            for (as = data.getFirstSector(), r = 0; as <= data.getLastSector(); as++, r++) {
                writer.print("2");
                ColumnWriter.writeColumn(writer, fs);
                ColumnWriter.writeColumn(writer, floatf1.format(data.getLineInfo().getPhiMin() + (p + 0.5) * data.getLineInfo().getPhiDelta()));
                ColumnWriter.writeColumn(writer, as);
                ColumnWriter.writeColumn(writer, floatf1.format(data.getLineInfo().getThetaMin() + (r + 0.5) * data.getLineInfo().getThetaDelta()));
                ColumnWriter.writeColumn(writer, floatf1.format(freq));
                ColumnWriter.writeColumn(writer, floatf3.format(data.getLineInfo().getRangeDelta()));
                ColumnWriter.writeColumn(writer, data.getFirstRangeChannel());
                ColumnWriter.writeColumn(writer, data.getLastRangeChannel());
                // The array slots come from the survey data's index conversion rather than from fs
                // and as directly, because fs and as count from getFirstFan() and
                // getFirstSector().
                int fslot = data.toFanIndex(fs);
                int aslot = data.toSectorIndex(as);
                // S채rligheten da RANGEMIN=0!:
                ColumnWriter.writeColumn(writer, floatf3.format(vals[fileNum][fslot][aslot][0]));
                for (int range = data.getFirstRangeChannel(); range <= data.getLastRangeChannel(); range++) {
                    ColumnWriter.writeColumn(writer, sf.format(vals[fileNum][fslot][aslot][range]));
                }
                writer.println();
            }
        }

        // // Part 3: LINE_3:
        rows = data.getLastFan() - data.getFirstFan() + 1;
        // This step matches LINE_2. For example, 20000 to 30000 Hz over 3 rows prints 20000,
        // 25000 and 30000.
        freqinc = (data.getLineInfo().getFrequencyMax() - data.getLineInfo().getFrequencyMin()) / Math.max(1, rows - 1);
        for (fs = data.getFirstFan(), p = 0; fs <= data.getLastFan(); fs++, p++) {
            freq = data.getLineInfo().getFrequencyMin() + p * freqinc;

            for (as = data.getFirstSector(), r = 0; as <= data.getLastSector(); as++, r++) {
                writer.print("3");
                ColumnWriter.writeColumn(writer, fs);
                ColumnWriter.writeColumn(writer, floatf1.format(data.getLineInfo().getPhiMin() + (p + 0.5) * data.getLineInfo().getPhiDelta()));
                ColumnWriter.writeColumn(writer, as);
                ColumnWriter.writeColumn(writer, floatf1.format(data.getLineInfo().getThetaMin() + (r + 0.5) * data.getLineInfo().getThetaDelta()));
                ColumnWriter.writeColumn(writer, floatf1.format(freq));
                ColumnWriter.writeColumn(writer, floatf3.format(data.getLineInfo().getRangeDelta()));
                ColumnWriter.writeColumn(writer, data.getFirstRangeChannel());
                ColumnWriter.writeColumn(writer, data.getLastRangeChannel());
                int fslot = data.toFanIndex(fs);
                int aslot = data.toSectorIndex(as);
                // S채rligheten da RANGEMIN=0!:
                ColumnWriter.writeColumn(writer, intf.format(cnts[fileNum][fslot][aslot][0]));
                for (int range = data.getFirstRangeChannel(); range <= data.getLastRangeChannel(); range++) {
                    ColumnWriter.writeColumn(writer, intf.format(cnts[fileNum][fslot][aslot][range]));
                }
                writer.println();
            }
        }
    }
}
