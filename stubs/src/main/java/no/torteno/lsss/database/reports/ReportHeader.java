// Stand-in for the desktop host's report header: the first line of each report file a plug-in writes.
package no.torteno.lsss.database.reports;

import java.io.PrintWriter;

public final class ReportHeader {

    private ReportHeader() {
    }

    /**
     * Writes the comment line naming the report format's version.
     */
    public static void writeVersion(PrintWriter out, String version) {
        out.println("% Report format version " + version);
    }
}
