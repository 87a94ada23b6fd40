package no.torteno.promus.lsss.engine.database.promusreports;

import java.io.PrintWriter;
import java.nio.file.Path;

import no.torteno.tools.file.FileWriters;

/**
 * Writes every record of one report into a single file. Subclasses supply the header and the
 * per-record line.
 */
abstract class SingleFileReport extends ReportWriter
{
    private PrintWriter writer;

    SingleFileReport(int n, PromusReports context)
    {
        super(n,context);
    }

    @Override
    void begin(Path directory, SurveyData data, float minFrequency, float maxFrequency)
    {
        // The name is stem, "_L", min, "_", max and extension, with the floats printed in Java's
        // default form, e.g. "Promus1_L38000.0_38000.0.txt".
        Path file = resolvePath(directory,minFrequency,maxFrequency);
        writer = FileWriters.newPrintWriter(file,getReportSink().getEncoding());
        writeHeader(writer,data);
    }

    private Path resolvePath(Path directory, float minFrequency, float maxFrequency)
    {
        return directory.resolve(getFileStem()+"_L"+minFrequency+"_"+maxFrequency + getExtension());
    }

    abstract void writeHeader(PrintWriter wd, SurveyData data);

    @Override
    void write(SurveyData sd)
    {
        // Requires begin to have run first, since the writer is only opened there.
        writeRecord(writer,sd);
    }

    abstract void writeRecord(PrintWriter wd, SurveyData sd);

    @Override
    void close()
    {
        // Allows close to be called before begin, or when no file was opened.
        if(writer!=null)
        {
            writer.close();
        }
    }


}
