// Stand-in for the desktop host's report engine: the plug-ins' report providers over a time window.
package no.torteno.lsss.database.reports;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.database.ReportProvider;

/**
 * Reports cover all days from the start date to the stop date (yyyyMMdd, both whole days); by default from the
 * first day up to today.
 */
public class ReportEngine {
    private final LsssContext lsss;
    private int startDate;
    private int stopDate;

    public ReportEngine(LsssContext lsss) {
        this.lsss = lsss;
        LocalDate today = LocalDate.now();
        stopDate = today.getYear() * 10_000 + today.getMonthValue() * 100 + today.getDayOfMonth();
    }

    public void setStartDate(int startDate) {
        this.startDate = startDate;
    }

    public void setStopDate(int stopDate) {
        this.stopDate = stopDate;
    }

    /** The report provider of each created plug-in that has reports, over this engine's time window. */
    public List<ReportProvider> getPluginReportManagers() {
        ReportContext context = new ReportContext(lsss, startDate, 0, stopDate, 23595999);
        return lsss.getPlugins().stream().map(plugin -> plugin.createDatabase(context))
                .filter(Objects::nonNull).toList();
    }
}
