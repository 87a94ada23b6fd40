/*
 * Base for reports that write one file per acoustic category. begin opens a writer per category
 * and writes its header; write passes each record to every category's writer along with that
 * category's index; close closes them all. begin must run before write, and writers is indexed by
 * category position.
 */
package no.torteno.promus.lsss.engine.database.promusreports;

import java.io.PrintWriter;
import java.nio.file.Path;

import no.torteno.tools.file.FileWriters;

abstract class MultiFileReport extends ReportWriter
{
    private PrintWriter[] writers;

    MultiFileReport(int n, PromusReports context)
    {
        super(n, context);
        // Starts empty so that close before any begin has nothing to close.
        this.writers = new PrintWriter[0];
    }

    @Override
    void begin(Path directory, SurveyData data, float firstDistance, float lastDistance)
    {
        close();
        writers = new PrintWriter[data.getCategoryCount()];
        for (int i=0; i<writers.length; i++)
        {
            // A '/' in the category name would act as a directory separator in the file name, so
            // it becomes '-'.
            String name = data.getCategory(i).getAcousticCategoryName().replace('/','-');
            Path file = resolvePath(directory,firstDistance,lastDistance,name);
            writers[i] = FileWriters.newPrintWriter(file,getReportSink().getEncoding());
            writeHeader(writers[i],data);
        }
    }

    private Path resolvePath(Path directory, float firstDistance, float lastDistance, String category)
    {
        return directory.resolve(getFileStem()+"_L"+firstDistance+"_"+lastDistance+"_"+ category + getExtension());
    }

    abstract void writeHeader(PrintWriter wd, SurveyData data);

    @Override
    void write(SurveyData sd)
    {
        for (int i=0; i<sd.getCategoryCount(); i++)
        {
            writeRecord(writers[i],sd,i);
        }
    }

    abstract void writeRecord(PrintWriter wd, SurveyData sd, int index);

    @Override
    void close()
    {
        for (PrintWriter writer : writers)
        {
            if(writer!=null) {
                writer.close();
            }
        }
    }
}
