// Stand-in for the desktop host's report context: the application and the time window the reports cover.
package no.torteno.lsss.database.reports;

import java.nio.charset.Charset;

import no.torteno.lsss.LsssContext;
import no.torteno.tools.Formats;

/**
 * Dates as yyyyMMdd and times as HHmmssSS, both ends included.
 */
public class ReportContext {
    private final LsssContext application;
    private final int startDate;
    private final int startTime;
    private final int endDate;
    private final int endTime;

    public ReportContext(LsssContext application, int startDate, int startTime, int endDate, int endTime) {
        this.application = application;
        this.startDate = startDate;
        this.startTime = startTime;
        this.endDate = endDate;
        this.endTime = endTime;
    }

    public LsssContext getApplication() {
        return application;
    }

    public int getStartDate() {
        return startDate;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndDate() {
        return endDate;
    }

    public int getEndTime() {
        return endTime;
    }

    /**
     * The character set report files are written in.
     */
    public Charset getEncoding() {
        return Formats.CHARSET;
    }
}
