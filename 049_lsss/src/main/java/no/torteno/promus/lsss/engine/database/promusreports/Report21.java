/*
 * Produces report 21 for one output file at a time. The header is built entirely from the shared
 * ReportLines helpers. Each record reads the line's theta, phi and range geometry together with
 * the depth, athwartship-distance and theta limits from the context. It bins the survey values
 * into a ScatterBinner grid and writes the line record and the distribution. It then writes one
 * row per depth channel, holding integer weights for each range column up to the last column the
 * scan found with data.
 */
package no.torteno.promus.lsss.engine.database.promusreports;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.ReportHeader;
import no.torteno.tools.Formats;
import no.torteno.tools.io.ColumnWriter;

final class Report21 extends MultiFileReport {

    Report21(PromusReports parent) {
        super(21, parent);
    }

    @Override
    void writeHeader(PrintWriter writer, SurveyData data) {
        ReportHeader.writeVersion(writer, "2.7.0");
        ReportLines.writeHeaderComment(writer, "PROMUS database report 21.", data);

        // HEADER LINE 1.
        ReportLines.writeLine1Header(writer);

        // HEADER LINE 2.
        ReportLines.writeLine2Header(writer, data);

        // HEADER LINE 3.
        ReportLines.writeLine3Header(writer, data);
    }

    @Override
    void writeRecord(PrintWriter writer, SurveyData data, int fileNum) {
        DecimalFormatSymbols dfs = Formats.decimalSymbols();
        DecimalFormat intf = new DecimalFormat("#0", dfs);

        int bin, bout;
        float[][][][] vals = data.getValues();
        float deltaTheta = data.getLineInfo().getThetaDelta();
        float deltaPhi = data.getLineInfo().getPhiDelta();
        float deltaRange = data.getLineInfo().getRangeDelta();
        float minTheta = data.getLineInfo().getThetaMin();
        // prepare() is called on the survey data before the last range channel is read, and that
        // channel becomes the rangeCount passed to the binner.
        data.prepare();
        int rangeCount = data.getLastRangeChannel();
        float transducerDepth = data.getLineInfo().getTransducerDepth();

        // Sett begrensing for binner:
        float depthTop = getContext().upperDepth.getValue();
        float depthBottom = getContext().lowerDepth.getValue();
        float distMin = getContext().innerAthwDist.getValue();
        float distMax = getContext().outerAthwDist.getValue();
        // The theta window is the overlap of the context limits and the line's own theta span. For
        // example, context 10..80 against line -5..60 gives 10..60.
        float asTheta = Math.max(getContext().thetaMin.getValue(), minTheta);
        float pTheta = Math.min(getContext().thetaMax.getValue(), data.getLineInfo().getThetaMax());

        ScatterBinner binner = new ScatterBinner(5, transducerDepth);
        binner.clearGrid();
        binner.setRanges(depthTop, depthBottom, distMin, distMax, asTheta, pTheta);
        // The final argument is false here, whereas report 23 passes true and reads getWeights()
        // instead of getCounts().
        binner.accumulate(vals, deltaTheta, deltaPhi, deltaRange, minTheta, rangeCount, transducerDepth, getContext(), false);
        float[][][] sums = binner.getSums();
        int[][][] weights = binner.getCounts();

        // Finn siste range-bin som inneholder data, for å redusere antall kolonner i output-filen:
        bin = binner.tiltBounds.length - 1;
        // The scan walks from the highest index down and keeps the first index whose count in
        // weights[0][0] is positive. If no count is positive, bin keeps the value
        // tiltBounds.length - 1 set just above.
        for (int i = binner.tiltBounds.length; i > 0; i--) {
            if (weights[0][0][i] > 0) {
                bin = i;
                break;
            }
        }

        // Skriv "line", skriv "distribution":
        ReportLines.writeLineRecord(writer, data, fileNum);
        ReportLines.writeDistribution(writer, binner, data, sums, fileNum);

        // Row 0 is always written. A later row stops the loop once its bound minus half the gap to
        // the previous bound exceeds the survey's maximum depth. For example, bounds 10 and 20
        // give 20 - 5 = 15, which passes a depthMax of 12 and ends the table.
        for (bout = 0; bout < binner.depthBounds.length; bout++) {
            // Fortsett så langt dypet overlapper med fartøydyp:
            if (bout > 0) {
                double deltaDepth = 0.5 * (binner.depthBounds[bout] - binner.depthBounds[bout - 1]);
                if (binner.depthBounds[bout] - deltaDepth > data.getDepthMax()) {
                    break;
                }
            }

            ReportLines.writeDepthChannel("3", writer, bout, binner);

            // Each row has bin + 1 count columns, covering indices 0..bin, taken from this file's
            // slice of the weights.
            for (int range = 0; range <= bin; range++) {
                ColumnWriter.writeColumn(writer, intf.format(weights[fileNum][bout][range]));
            }
            writer.println();
        }
    }
}
