/*
 * Template for CSV exports: export feeds every ping to process in list order, then calls finish,
 * then write. Subclasses keep their state between these calls and produce output only at the end.
 */
package no.privenix.app.export.csv;

import java.io.PrintWriter;
import java.util.List;

import no.torteno.korona.data.ping.Ping;

/**
 * Collects rows from the pings it is given and writes them all as CSV at the end.
 */
public abstract class ExportWriter {

    protected abstract void process(Ping ping);

    /**
     * Called after the last ping, to close any partly filled row.
     */
    public abstract void finish();

    public abstract void write(PrintWriter writer);

    /**
     * Processes the pings in order, finishes and writes the CSV.
     */
    public void export(List<Ping> pings, PrintWriter writer) {
        pings.forEach(this::process);
        // finish runs before write, so a row left open by the last pings is in the output.
        finish();
        write(writer);
    }
}
