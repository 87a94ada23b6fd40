/*
 * Holds the state shared by an analysis module's computations: a ResultWriter and a rebuild flag
 * that starts true. While the flag is set, each createComputation call builds a new writer, which
 * drops earlier results. After markRebuilt, the same writer keeps collecting across every
 * AnalysisComputation created later. writeResults and getResultsAsString produce nothing while no
 * writer exists, for example before the first computation or after clearResultWriter.
 */
package no.privenix.lsss;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.format.DateTimeFormatter;

import no.torteno.korona.computation.Y;
import no.torteno.korona.computation.Z;
import no.torteno.korona.computation.j;
import no.torteno.korona.computation.l;
import no.torteno.korona.data.e.h;
import no.torteno.korona.data.e.u;
import no.torteno.tools.m.B;
import no.torteno.tools.m.R;
import no.torteno.tools.v;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for all analysis modules
 */
public abstract class BaseAnalysisModule extends Y {

    /**
     * CsvResultWriter uses these patterns for its date and time columns.
     */
    public static final DateTimeFormatter dateFormat = v.e("yyyyMMdd");
    public static final DateTimeFormatter timeFormat = v.e("HHmmss");

    public final R name = new R(new B("Name"), "", "The name of this analysis module. Used in result file name");


    /**
     * Only markRebuilt assigns this, so once it is cleared it stays false for the module's
     * lifetime.
     */
    private boolean rebuildPending = true;
    @Nullable
    private ResultWriter resultWriter;


    protected BaseAnalysisModule() {
    }


    public void markRebuilt() {
        rebuildPending = false;
    }


    boolean isRebuildPending() {
        return rebuildPending;
    }


    public String getFileExtension() {
        return ".csv";
    }


    public Z createComputation(l context, u filter) {
        if (resultWriter == null || rebuildPending)
            resultWriter = createResultWriter(filter.i());

        return new AnalysisComputation(this, context, filter, resultWriter);
    }


    public abstract ResultWriter createResultWriter(h dataInfo);


    public void clearResultWriter() {
        resultWriter = null;
    }


    public void clearResults() {
        if (resultWriter != null)
            resultWriter.flush();
    }


    public void writeResults(PrintWriter pw) {
        if (resultWriter != null)
            resultWriter.write(pw);
    }


    public String getResultsAsString() {
        StringWriter writer = new StringWriter();
        // Closing the PrintWriter flushes it into the StringWriter before toString reads it. With
        // no writer, the result is an empty string.
        try (PrintWriter printWriter = new PrintWriter(writer)) {
            writeResults(printWriter);
        }
        return writer.toString();
    }


    // Delegates to createComputation
    public j c(l context, u filter) {
        return createComputation(context, filter);
    }
}
