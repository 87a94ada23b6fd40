/*
 * Abstract sink that AnalysisComputation fills record by record, and that BaseAnalysisModule
 * flushes or prints.
 */
package no.privenix.lsss;

import java.io.PrintWriter;

import no.torteno.korona.data.e.f;

public abstract class ResultWriter {
    protected ResultWriter() {
    }


    protected abstract void accumulate(f dataRecord);

    public abstract void flush();

    public abstract void write(PrintWriter pw);
}
