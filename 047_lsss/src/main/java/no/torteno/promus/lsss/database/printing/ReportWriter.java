/*
 * Base class for the PROMUS database report writers. Each writer holds a report number and the
 * DatabaseReport it reads from, and its database access comes from that report. Subclasses
 * implement prepare, finish and exportToFile, and may override onSegment.
 */
package no.torteno.promus.lsss.database.printing;

import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.Date;

import no.torteno.lsss.LsssApplication;
import no.torteno.lsss.database.access.DatabaseAccess;
import no.torteno.lsss.database.reports.DatabaseReport;

public abstract class ReportWriter {

    private final int reportNumber;
    private final DatabaseReport report;
    /**
     * A new writer starts disabled until setEnabled(true) is called.
     */
    private boolean enabled = false;

    ReportWriter(int reportNumber, DatabaseReport report) {
        this.reportNumber = reportNumber;
        this.report = report;
    }

    DatabaseReport getReport() {
        return report;
    }

    DatabaseAccess getDatabase() {
        return report.getDatabase();
    }

    int getReportNumber() {
        return reportNumber;
    }

    boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    abstract void prepare(ScatterGrid3D grid);

    abstract void finish();

    /**
     * Does nothing by default, so a subclass only overrides it when it needs per-segment work.
     */
    void onSegment(ScatterGrid3D grid) {
    }

    abstract void exportToFile(Path file, ScatterGrid3D scatter, float threshold, float primaryFrequency);


    /**
     * Writes four "%" comment lines: the comment convention, the LSSS version in which the format
     * last changed, the current export time with the running LSSS version, and a blank "%" line.
     */
    static void writeFileHeader(PrintWriter file, String formatChangedInVersion) {
        file.println("% Lines starting with % are comments");
        file.println("% The format of and definitions in this file may change in future versions of LSSS, last changed in LSSS version " + formatChangedInVersion);
        file.println("% Export time: " + new Date() + ", LSSS version " + LsssApplication.VERSION);
        file.println("%");
    }
}
