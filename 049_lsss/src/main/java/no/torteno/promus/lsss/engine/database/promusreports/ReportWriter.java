/*
 * Holds the common state and life cycle of one numbered report. Subclasses open output in begin,
 * emit one record per write call and release it in close, while this class holds the report
 * number, the owning PromusReports and an enabled flag.
 */
package no.torteno.promus.lsss.engine.database.promusreports;

import java.io.IOException;
import java.nio.file.Path;

import no.torteno.lsss.database.reports.ReportContext;

/**
 * Base class for writing several different types of reports to files.
 */
public abstract class ReportWriter
{
    private final int reportNumber;
    private final PromusReports context;
    private boolean enabled;

    ReportWriter(int n, PromusReports context)
    {
        this.reportNumber = n;
        this.context = context;
    }

    int getReportNumber()
    {
        return reportNumber;
    }

    PromusReports getContext()
    {
        return context;
    }

    ReportContext getReportSink()
    {
        return context.getContext();
    }


    boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean state)
    {
        this.enabled = state;
    }

    String getFileStem()
    {
        // Report number 2 gives the stem "Promus2".
        return "Promus"+reportNumber;
    }

    String getExtension()
    {
        return ".txt";
    }

    abstract void begin(Path directory, SurveyData data, float firstDistance, float lastDistance) throws IOException;

    abstract void write(SurveyData sd);

    /**
     * Does nothing here; subclasses may override it.
     */
    void onRecordWritten(SurveyData data)
    {

    }

    abstract void close();

}
