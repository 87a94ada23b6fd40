/*
 * Writes report 01, the compact report, as a fixed-width text table. writeHeader prints "%"
 * comment lines about the survey and column units, then one heading line with a column per
 * acoustic category plus TOTAL. writeRow prints one line for a grid cell: identity, time, mean
 * frequency, beam angle, range and depth at the cell centre, log, position, bottom, the volume
 * outside the grid, depth limits, and then an sV value for each category followed by the total.
 */
package no.torteno.promus.lsss.database.printing;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.DatabaseReport;
import no.torteno.tools.Formatter;
import no.torteno.tools.text.ColumnPrinter;

class CompactReportWriter extends GridReportWriter {

    CompactReportWriter(DatabaseReport report) {
        super(1, report);
    }

    @Override
    void writeHeader(PrintWriter file, ScatterGrid3D grid) {
        writeFileHeader(file, "1.9.0");
        file.println("% PROMUS database report 01. Compact report: surface and line projected.");
        file.println("% SHIP: " + grid.getSurvey().getPlatform().findPlatformName(grid.getSurvey()) + ",  NATION: " + grid.getSurvey().getPlatform().getNation().getNationName() + ",  SURVEY: " + grid.getSurvey().getCompId().getSurvey() + "(" + grid.getSurvey().getSurveyTitle() + ").");
        // Each newline in the description is followed by "% ", so a multi-line description stays
        // on comment lines.
        file.println("% Description of survey: " + grid.getSurvey().getSurveyDescription().replace("\n", "\n% ") + ".");
        file.println("%");
        file.println("% Data resolution: dRange=%7.2f  dPhi=%6.2f  dTheta=%6.2f");
        file.println("%");
        file.print("% OBJECT_3D[-] DATE[YYYYMMDD] TIME[hhmmssxx] FREQUENCY[Hz] PHI[deg] RANGE[m] DEPTH[m] ");
        file.println("START_LOG[nmi] STOP_LOG[nmi] LATITUDE[deg] LONGITUDE[deg] ...");
        file.print("% ... BOTTOM[m] VERTICAL_AREA_STORED[m2] UPPER_INTEGRATION_DEPTH[m] LOWER_INTEGRATION_DEPTH[m]");
        // Runs getCategoryCount() + 1 times; the extra unit column matches the TOTAL heading.
        for (int i = 0; i <= grid.getCategoryCount(); ++i) {
            file.print(" category_sV[m2 / nmi2 m] ");
        }
        file.println();
        file.println("% Note that: sV = 4*PI*1852*1852*sv, and that Phi=0 is vertically up");
        file.println("%");
        file.print("OBJ       DATE     TIME     FREQ   PHI RANGE DEPTH  START   STOP  LATITUDE  LONGITUDE BOTTOM");
        file.print("   V_AREA DEP_U DEP_L");
        for (int c = 0; c < grid.getCategoryCount(); ++c) {
            ColumnPrinter.printRight(file, 11, getDatabase().getCategoryName(grid.getCategory(c)));
        }
        ColumnPrinter.printRight(file, 11, "TOTAL");
        file.println();
    }

    @Override
    void writeRow(PrintWriter file, ScatterGrid3D grid) {
        final DecimalFormatSymbols symbols = Formatter.decimalSymbols();
        DecimalFormat max1Decimal = new DecimalFormat("#0.0", symbols);
        DecimalFormat max3Decimals = new DecimalFormat("#0.000", symbols);
        DecimalFormat fixed5Decimals = new DecimalFormat("#0.00000", symbols);
        DecimalFormat fixed6Decimals = new DecimalFormat("#0.000000", symbols);

        ColumnPrinter.printLeft(file, 5, grid.getScatter().getCompId().getObject3D());
        ColumnPrinter.printRight(file, 8, grid.getScatter().getCompId().getObservationDate());
        ColumnPrinter.printRight(file, 8, grid.getScatter().getCompId().getObservationTime());
        // The frequency is the midpoint of the scatter's range, e.g. 36000 and 40000 give 38000.0;
        // a value of 0 or less makes the angle, range and depth columns print 0.
        double freq = (grid.getScatter().getFrequencyMin() + grid.getScatter().getFrequencyMax()) / 2.0;
        ColumnPrinter.printRight(file, 8, max1Decimal.format(freq));
        // Midpoint of the phi index span, e.g. indices 2 and 4 give 3; with a phiDelta of 2 the
        // printed angle is (3 - 0.5) * 2 = 5.0 degrees.
        double phi = (grid.getPhiIndexMin() + grid.getPhiIndexMax()) / 2.0;
        if (freq > 0) {
            ColumnPrinter.printRight(file, 5, max1Decimal.format((phi - 0.5) * grid.getScatter().getPhiDelta()));
        } else {
            ColumnPrinter.printRight(file, 5, max1Decimal.format(0));
        }

        double range = (grid.getRangeIndexMin() + grid.getRangeIndexMax()) / 2.0;
        if (freq > 0) {
            ColumnPrinter.printRight(file, 5, max1Decimal.format((range - 0.5) * grid.getScatter().getRangeDelta()));
        } else {
            ColumnPrinter.printRight(file, 5, max1Decimal.format(0));
        }

        if (freq > 0) {
            // The depth is range times sin(angle - 90 degrees), so an angle of 90 gives 0, while
            // an angle of 0 gives minus the range.
            ColumnPrinter.printRight(file, 5, max1Decimal.format((range - 0.5) * grid.getScatter().getRangeDelta() * Math.sin(((phi - 0.5) * grid.getScatter().getPhiDelta() - 90) * Math.PI / 180)));
        } else {
            ColumnPrinter.printRight(file, 5, max1Decimal.format(0));
        }

        ColumnPrinter.printRight(file, 6, max1Decimal.format(grid.getObservation().getDistance()));
        // The stop log is the start log plus the scatter's distance interval.
        ColumnPrinter.printRight(file, 6, max1Decimal.format(grid.getObservation().getDistance() + grid.getScatter().getDistanceInterval()));
        ColumnPrinter.printRight(file, 9, fixed6Decimals.format(grid.getObservation().getLatitude()));
        ColumnPrinter.printRight(file, 10, fixed6Decimals.format(grid.getObservation().getLongitude()));
        // The bottom column is the mean of the minimum and maximum bottom depth.
        ColumnPrinter.printRight(file, 6, max1Decimal.format(0.5f * (grid.getScatter().getBottomDepthMin() + grid.getScatter().getBottomDepthMax())));
        ColumnPrinter.printRight(file, 8, max1Decimal.format(grid.computeOutsideVolume()));
        // Rounded to one decimal before formatting, e.g. 12.34 becomes 123 / 10 = 12.3.
        ColumnPrinter.printRight(file, 5, max1Decimal.format(Math.round(grid.getScatter().getDepthMin() * 10) / 10f));
        ColumnPrinter.printRight(file, 5, max1Decimal.format(grid.getScatter().getDepthMax()));

        // Index getCategoryCount() is read as well, which fills the TOTAL column; each value is
        // printed with five decimals.
        for (int c = 0; c <= grid.getCategoryCount(); ++c) {
            ColumnPrinter.printRight(file, 11, fixed5Decimals.format(grid.getSvAt(c, 0, 0, 0)));
        }
        double opening = grid.getScatter().getPhiMax() - grid.getScatter().getPhiMin();
        double vArea = Math.PI * grid.getScatter().getRangeMax() * grid.getScatter().getRangeMax() * opening / 360.0;
        file.println();

    }
}
