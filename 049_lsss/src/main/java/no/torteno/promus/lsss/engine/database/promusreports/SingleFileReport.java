/*
 * Base for reports kept in one file. begin opens the file with the report sink's encoding and
 * writes the header, each write appends one record through writeRecord, and close closes the file.
 * begin must come before write, since writer stays null until then.
 */
package no.torteno.promus.lsss.engine.database.promusreports;

import java.io.PrintWriter;
import java.nio.file.Path;

import no.torteno.tools.file.FileWriters;

abstract class SingleFileReport extends ReportWriter
{
    private PrintWriter writer;

    SingleFileReport(int n, PromusReports context)
    {
        super(n,context);
    }

    @Override
    void begin(Path directory, SurveyData data, float firstDistance, float lastDistance)
    {
        // The name is stem, "_L", first, "_", last sailed distance and extension, with the floats
        // printed in Java's default form, e.g. "Promus1_L12.5_20.0.txt".
        Path file = resolvePath(directory,firstDistance,lastDistance);
        writer = FileWriters.newPrintWriter(file,getReportSink().getEncoding());
        writeHeader(writer,data);
    }

    private Path resolvePath(Path directory, float firstDistance, float lastDistance)
    {
        return directory.resolve(getFileStem()+"_L"+firstDistance+"_"+lastDistance + getExtension());
    }

    abstract void writeHeader(PrintWriter wd, SurveyData data);

    @Override
    void write(SurveyData sd)
    {
        writeRecord(writer,sd);
    }

    abstract void writeRecord(PrintWriter wd, SurveyData sd);

    @Override
    void close()
    {
        // Covers the case where close runs before any begin.
        if(writer!=null)
        {
            writer.close();
        }
    }


}
