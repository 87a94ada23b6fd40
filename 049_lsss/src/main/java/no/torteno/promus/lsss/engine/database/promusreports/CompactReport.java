/*
 * Writes PROMUS report 01 as one text file: a commented header naming the platform, nation and
 * survey and the column layout, then one fixed-width row per record. Through SingleFileReport,
 * begin opens the file and calls writeHeader once, and each write call hands the same writer to
 * writeRecord. Each row derives mean frequency, fan angle, range and depth from the line info and
 * channel limits in SurveyData, then appends one sV column per category plus a total. Header and
 * row column counts both follow getCategoryCount(), so that count must not change between begin
 * and the writes.
 */
package no.torteno.promus.lsss.engine.database.promusreports;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.ReportHeader;
import no.torteno.tools.Formats;
import no.torteno.tools.io.ColumnWriter;

/**
 * Report 01 from PROMUS, the compact report. 
 */
final class CompactReport extends SingleFileReport
{
    /**
     * Report number 1 gives the file stem "Promus1", so files are named like
     * Promus1_L12.5_20.0.txt.
     */
    CompactReport(PromusReports context)
    {
        super(1,context);
    }

    @Override
    void writeHeader(PrintWriter wd, SurveyData data)
    {
        ReportHeader.writeVersion(wd,"1.9.0");

        wd.println("% PROMUS database report 01. Compact report: surface and "
                + "line projected.");

        wd.println("% SHIP: "
                + data.getSurvey().getPlatform().findPlatformName(data.getSurvey())
                + ",  NATION: "
                + data.getSurvey().getPlatform().getNation().getNationName()
                + ",  SURVEY: "
                + data.getSurvey().getCompId().getSurvey()
                + "(" + data.getSurvey().getSurveyTitle() + ").");

        // Each newline in the description becomes a newline followed by "% ", so a multi-line
        // description stays inside the comment block.
        wd.println("% Description of survey: "
                + data.getSurvey().getSurveyDescription().replace("\n",
                        "\n" + "% ")
                + ".");
        wd.println("%");
        wd.println("% Data resolution: dRange=%7.2f "
                + " dPhi=%6.2f"
                + "  dTheta=%6.2f");
        wd.println("%");

        /* Print out column definitions */
        wd.print("% OBJECT_3D[-] DATE[YYYYMMDD] TIME[hhmmssxx] FREQUENCY[Hz] "
                + "PHI[deg] RANGE[m] DEPTH[m] ");
        wd.println("START_LOG[nmi] STOP_LOG[nmi] LATITUDE[deg] LONGITUDE[deg] ...");
        wd.print("% ... BOTTOM[m] VERTICAL_AREA_STORED[m2] UPPER_INTEGRATION_DEPTH[m] "
                + "LOWER_INTEGRATION_DEPTH[m]");
        // Runs getCategoryCount()+1 times: one label per category plus one for the TOTAL column
        // written on the title row below.
        for (int i = 0; i <= data.getCategoryCount(); i++) {
            wd.print(" category_sV[m2 / nmi2 m] ");
        }

        wd.println();
        wd.println("% Note that: sV = 4*PI*1852*1852*sv, and that Phi=0 is vertically up");
        wd.println("%");

        wd.print("OBJ       DATE     TIME     FREQ   PHI RANGE DEPTH  START   "
                + "STOP  LATITUDE  LONGITUDE BOTTOM");
        wd.print("   V_AREA DEP_U DEP_L");

        for (int i = 0; i < data.getCategoryCount(); i++) {
            ColumnWriter.writeColumn(wd, 11, data.getCategory(i).getAcousticCategoryName());
        }

        // The extra TOTAL heading pairs with the last sum written by writeRecord, at index
        // getCategoryCount().
        ColumnWriter.writeColumn(wd, 11, "TOTAL");
        
        wd.println();
    }

    @Override
    void writeRecord(PrintWriter wd, SurveyData data)
    {
        // Formats are rebuilt on each call from Formats.decimalSymbols(), so the decimal separator
        // follows that shared setting.
        DecimalFormatSymbols dfsSym = Formats.decimalSymbols();
        DecimalFormat df1 = new DecimalFormat("#0.0", dfsSym);
        DecimalFormat df5 = new DecimalFormat("#0.00000", dfsSym);
        DecimalFormat df6 = new DecimalFormat("#0.000000", dfsSym);

        ColumnWriter.writeNumberColumn(wd, 5, data.getLineInfo().getCompId().getObject3D());

        ColumnWriter.writeColumn(wd, 8,
                data.getLineInfo()
                .getCompId().getObservationDate());

        ColumnWriter.writeColumn(wd, 8,    
                data.getLineInfo()
                .getCompId().getObservationTime());

        // Midpoint of the line's frequency band; it also decides below whether angle, range and
        // depth are computed.
        double meanFrequency = (data.getLineInfo().getFrequencyMin() + data
                .getLineInfo().getFrequencyMax()) / 2d;

        ColumnWriter.writeColumn(wd, 8, 
                df1.format(meanFrequency));

        double meabnPhi = (data.getFirstFan() + data.getLastFan()) / 2D;

        // When the mean frequency is 0 or less, the angle, range and depth columns are each
        // written as 0.0 instead of being derived.
        if (meanFrequency > 0d) {
            if ((meabnPhi - 0.5D)
                    * data.getLineInfo().getPhiDelta() > 999) {
                System.out.printf("%f.1 %f.2", meabnPhi, data.getLineInfo().getPhiDelta());
            }

            // The angle is taken at the centre of the mean fan: firstFan 1 and lastFan 3 give 2.0,
            // and (2.0 - 0.5) * phiDelta 60 gives 90.0 degrees.
            ColumnWriter.writeColumn(wd, 5,
                    df1.format((meabnPhi - 0.5D)
                            * data.getLineInfo().getPhiDelta()));
        } else {
            ColumnWriter.writeColumn(wd, 5, df1.format(0L));
        }

        // Range channels use the same midpoint rule: first 10 and last 20 give 15.0, and (15.0 -
        // 0.5) * rangeDelta 2 gives a range of 29.0 m.
        double meanRangeIx = (data.getFirstRangeChannel() + data.getLastRangeChannel()) / 2D;

        if (meanFrequency > 0d) {
            ColumnWriter.writeColumn(wd,5,  df1.format((meanRangeIx - 0.5D)
                            * data.getLineInfo().getRangeDelta()));
        } else {
            ColumnWriter.writeColumn(wd, 5, df1.format(0L));
        }

        if (meanFrequency > 0d) {
            // Depth is range times sin(phi - 90 deg), so with Phi=0 vertically up a phi of 180
            // gives the full range and 90 gives 0.0; the example above, 29.0 m at 90 degrees,
            // writes 0.0.
            ColumnWriter.writeColumn(wd,5, 
                    df1.format((meanRangeIx - 0.5D)
                            * data.getLineInfo().getRangeDelta()
                            * Math.sin(Math
                                    .toRadians((meabnPhi - 0.5D)
                                            * data.getLineInfo().getPhiDelta()
                                            - 90.0D))));
        } else {
            ColumnWriter.writeColumn(wd,5,  df1.format(0L));
        }

        ColumnWriter.writeColumn(wd,6, 
                df1.format(data.getPosition()
                        .getDistance()));

        // The stop log is the start distance plus the line's distance interval.
        ColumnWriter.writeColumn(wd,6, 
                df1.format(data.getPosition()
                        .getDistance()
                        + data
                        .getLineInfo()
                        .getDistanceInterval()));

        ColumnWriter.writeColumn(wd,9, 
                df6.format(data.getPosition()
                        .getLatitude()));

        ColumnWriter.writeColumn(wd,10, 
                df6.format(data.getPosition()
                        .getLongitude()));

        ColumnWriter.writeColumn(wd,6, 
                df1.format((data.getLineInfo()
                        .getBottomDepthMin() + data.getLineInfo()
                        .getBottomDepthMax()) / 2.0F));

        ColumnWriter.writeColumn(wd,8, 
                df1.format(data.getVerticalArea()));

        // The minimum depth is first rounded to a tenth: 12.34 * 10 = 123.4, which rounds to 123
        // and divides back to 12.3.
        ColumnWriter.writeColumn(wd, 5, 
                df1.format(Math
                        .round(data.getLineInfo().getDepthMin() * 10.0F) / 10.0F));

        ColumnWriter.writeColumn(wd, 5, 
                df1.format(data.getLineInfo().getDepthMax()));

        // Runs from index 0 to getCategoryCount() inclusive, so the final sum fills the TOTAL
        // column; getSumAt is always read at 0, 0, 0 for its other indexes.
        for (int i = 0; i <= data.getCategoryCount(); i++) {
            ColumnWriter.writeColumn(wd, 11, 
                    df5.format(data.getSumAt(i, 0, 0, 0)));
        }

        double phiRange = data.getLineInfo().getPhiMax() - data.getLineInfo().getPhiMin();
        double sA = Math.PI * data.getLineInfo().getRangeMax()
                * data.getLineInfo().getRangeMax() * phiRange / 360.0D;

        wd.println();
    }

}
