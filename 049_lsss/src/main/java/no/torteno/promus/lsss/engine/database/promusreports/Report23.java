package no.torteno.promus.lsss.engine.database.promusreports;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.ReportHeader;
import no.torteno.tools.Formats;
import no.torteno.tools.io.ColumnWriter;

/**
 * Print format 23. See also Print format 21. The only difference between 21
 * and this (23) is how the original value is placed in the cartesian cell. In
 * Print format 23, the values in each of beams in the three uppermost fans
 * (that may hit the surface) are spread into cartesian cells based on the
 * vertical beamwidth, not only based on the centre of the beam as in Print
 * format 21.
 */
final class Report23 extends MultiFileReport {

    Report23(PromusReports parent) {
        super(23, parent);
    }

    @Override
    void writeHeader(PrintWriter writer, SurveyData data) {
        ReportHeader.writeVersion(writer, "2.7.0");
        ReportLines.writeHeaderComment(writer, "PROMUS database report 23.", data);
        writer.println("% CALCULATION ");
        writer.println("%   The original storage cells are shaped as sectors of a spherical shell, and are referenced as (phi,theta,range). The storage cell");
        writer.println("%   for this report is cartesian (x,y,z). The location of the original storage cell is converted to cartesian coordinates, and");
        writer.println("%   the measured sV-value is placed in several cartesian cells since the measured value is expected to originate from a volume");
        writer.println("%   that may cover several cartesian cells.");
        writer.println("% ALERT");
        writer.println("%   See also Print format 21. The only difference between 21 and this (23) is how the original value is placed in the cartesian cell.");
        writer.println("%   In Print format 23, the values in each of beams in the three uppermost fans (that may hit the surface) are spread into cartesian ");
        writer.println("%   cells based on the vertical beamwidth, not only based on the centre of the beam as in Print format 21. ");
        writer.println("%");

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
        DecimalFormat floatf = new DecimalFormat("#0.0", dfs);

        int bin, bout;
        float[][][][] vals = data.getValues();
        float deltaTheta = data.getLineInfo().getThetaDelta();
        float deltaPhi = data.getLineInfo().getPhiDelta();
        float deltaRange = data.getLineInfo().getRangeDelta();
        float minTheta = data.getLineInfo().getThetaMin();
        data.prepare();
        int rangeCount = data.getLastRangeChannel();
        float transducerDepth = data.getLineInfo().getTransducerDepth();

        // Sett begrensing for binner:
        float depthTop = getContext().upperDepth.getValue();
        float depthBottom = getContext().lowerDepth.getValue();
        float distMin = getContext().innerAthwDist.getValue();
        float distMax = getContext().outerAthwDist.getValue();
        // As in report 21, the theta window is the overlap of the context limits and the stored
        // settings.
        float asTheta = Math.max(getContext().thetaMin.getValue(), minTheta);
        float pTheta = Math.min(getContext().thetaMax.getValue(), data.getLineInfo().getThetaMax());

        // // Sum and count data cells from PROMUS output files (for all frequencies and all angles):
        ScatterBinner binner = new ScatterBinner(5, transducerDepth);
        binner.clearGrid();
        binner.setRanges(depthTop, depthBottom, distMin, distMax, asTheta, pTheta);
        // Passing true spreads the values of the three uppermost fans over the vertical beamwidth
        // instead of placing them by the beam centre alone.
        binner.accumulate(vals, deltaTheta, deltaPhi, deltaRange, minTheta, rangeCount, transducerDepth, getContext(), true);
        float[][][] sums = binner.getSums();
        // The weights here are floats, and from range 1 onward they are printed with one decimal.
        float[][][] weights = binner.getWeights();

        // Finn siste range-bin som inneholder data, for å redusere antall kolonner i output-filen:
        bin = binner.tiltBounds.length - 1;
        // The column limit comes from weights[0][0] for every fileNum, and a weight of 0.0 counts
        // as empty.
        for (int i = binner.tiltBounds.length; i > 0; i--) {
            if (weights[0][0][i] > 0) {
                bin = i;
                break;
            }
        }

        // Skriv "line", skriv "distribution":
        ReportLines.writeLineRecord(writer, data, fileNum);
        ReportLines.writeDistribution(writer, binner, data, sums, fileNum);

        for (bout = 0; bout < binner.depthBounds.length; bout++) {
            // Fortsett så langt dypet overlapper med fartøydyp:
            if (bout > 1) {
                double deltaDepth = 0.5 * (binner.depthBounds[bout] - binner.depthBounds[bout - 1]);
                if (binner.depthBounds[bout] - deltaDepth > data.getDepthMax()) {
                    break;
                }
            }

            ReportLines.writeDepthChannel("3", writer, bout, binner);

            // Skriv ut antall målinger for avstand=0
            ColumnWriter.writeColumn(writer, intf.format(weights[fileNum][bout][0]));
            for (int range = 1; range <= bin; range++) {
                ColumnWriter.writeColumn(writer, floatf.format(weights[fileNum][bout][range]));
            }
            writer.println();
        }
    }
}
