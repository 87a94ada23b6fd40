/*
 * Writes report 02: for one acoustic category, a comma-separated line per grid listing time, log,
 * position, depth, frequency, threshold and category, followed by the sV value at each range
 * channel. writeHeader prints the "%" comment block that names the survey and the fields. writeRow
 * reads the grid's sV array with the phi and theta indices fixed at 0 and the category given by
 * the caller. sanitize replaces out-of-range values with 0 so bad entries still print as numbers.
 */
package no.torteno.promus.lsss.database.printing;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.DatabaseReport;
import no.torteno.tools.Formatter;
import no.torteno.tools.text.ColumnPrinter;

class SpeciesReportWriter extends ReportBase {

    SpeciesReportWriter(DatabaseReport report) {
        super(2, report);
    }

    @Override
    void writeHeader(PrintWriter file, ScatterGrid3D grid) {
        writeFileHeader(file, "1.9.2");
        file.println("% PROMUS database report 02. One species, sum-fan (i.e. phi) for increasing ranges. All lines have same format.");
        file.println("% SHIP: " + grid.getSurvey().getPlatform().findPlatformName(grid.getSurvey()) + ",  NATION: " + grid.getSurvey().getPlatform().getNation().getNationName() + ",  SURVEY: " + grid.getSurvey().getCompId().getSurvey() + "(" + grid.getSurvey().getSurveyTitle() + ").");
        // Each newline in the description is followed by "% ", so a multi-line description stays
        // on comment lines.
        file.println("% Description of survey: " + grid.getSurvey().getSurveyDescription().replace("\n", "\n% ") + ".");
        file.println("%");
        file.print("% Date[YYYYMMDD],Time[hhmmssxx],StartLog[nmi],StopLog[nmi],Latitude[deg],");
        file.print("Longitude[deg],DepthMin[m],DepthMax[m],FrequencyMin[Hz],FrequencyMax[Hz],");
        file.print("ThresholdMin[dB],ThresholdMax[dB],AcousticCategory[-],");
        file.print("% ChannelThickness[m],FirstRangeChWithValues[-],LastRangeChWithValues[-],");
        file.print("sV_ChR0[-],sV_ChR1[-],sV_ChR2[-],sV_ChR3[-],sV_ChR4[-],sV_ChR5[-],sV_ChR6[-],... ");
        file.println();
        file.println("% Note that: sV = 4*PI*1852*1852*sv, and that Phi=0 is vertically up");
        file.println("%");

    }

    @Override
    void writeRow(PrintWriter file, ScatterGrid3D grid, int categ) {
        DecimalFormatSymbols symbols = Formatter.decimalSymbols();
        DecimalFormat max1Dec = new DecimalFormat("#0.0", symbols);
        DecimalFormat fix3Dec = new DecimalFormat("#0.000", symbols);
        DecimalFormat fix5Dec = new DecimalFormat("#0.00000", symbols);
        // Indexed as [category][0][0][range] below; categ has to be a valid first index.
        float[][][][] sv = grid.getSv();

        file.print(grid.getScatter().getCompId().getObservationDate());
        ColumnPrinter.printSeparated(file, grid.getScatter().getCompId().getObservationTime());
        ColumnPrinter.printSeparated(file, fix3Dec.format(grid.getObservation().getDistance()));
        ColumnPrinter.printSeparated(file, fix3Dec.format(grid.getObservation().getDistance() + grid.getScatter().getDistanceInterval()));
        ColumnPrinter.printSeparated(file, fix5Dec.format(grid.getObservation().getLatitude()));
        ColumnPrinter.printSeparated(file, fix5Dec.format(grid.getObservation().getLongitude()));
        ColumnPrinter.printSeparated(file, fix3Dec.format(grid.getScatter().getDepthMin()));
        ColumnPrinter.printSeparated(file, fix3Dec.format(grid.getScatter().getDepthMax()));
        // A frequency that is not positive, not below 123456789, or NaN prints as 0.0.
        ColumnPrinter.printSeparated(file, max1Dec.format(sanitize(grid.getScatter().getFrequencyMin())));
        ColumnPrinter.printSeparated(file, max1Dec.format(sanitize(grid.getScatter().getFrequencyMax())));
        // The threshold is negated before and after sanitize, so negative dB values such as -70
        // pass through (70 is kept, then negated back) while a value of 0 or above prints 0.000.
        ColumnPrinter.printSeparated(file, fix3Dec.format(-1 * sanitize(-1 * grid.getScatter().getThresholdMin())));
        ColumnPrinter.printSeparated(file, fix3Dec.format(-1 * sanitize(-1 * grid.getScatter().getThresholdMax())));
        ColumnPrinter.printSeparated(file, grid.getCategory(categ).getCompId().getAcousticCategory());
        ColumnPrinter.printSeparated(file, fix3Dec.format(grid.getScatter().getRangeDelta()));
        ColumnPrinter.printSeparated(file, grid.getRangeIndexMin());
        ColumnPrinter.printSeparated(file, grid.getRangeIndexMax());
        // Starts at range index 0, not at getRangeIndexMin, so a rangeIndexMax of 3 prints four
        // values and any channels before the minimum come out too.
        for (int r = 0; r <= grid.getRangeIndexMax(); ++r) {
            ColumnPrinter.printSeparated(file, fix3Dec.format(sv[categ][0][0][r]));
        }
        file.println();
    }

    /**
     * Keeps only values strictly between 0 and 123456789; every comparison with NaN is false, so
     * NaN also becomes 0.
     */
    private static double sanitize(double value) {
        return (value > 0 && value < 123456789.0) ? value : 0f;
    }
}
