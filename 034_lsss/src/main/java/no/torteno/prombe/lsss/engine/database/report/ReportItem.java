/*
 * Base for one report file. open creates the file in the given folder and writes the survey line
 * and then the subclass header; print and finish write the body through out(); close releases the
 * writer. The calls must come in that order, because out() returns the writer only between open
 * and close and gives null otherwise. The id and file name are fixed by each subclass constructor.
 */
package no.torteno.prombe.lsss.engine.database.report;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import no.torteno.lsss.database.tables.hibernate.Survey;

import org.jetbrains.annotations.Nullable;

/**
 * One report file of a task: opened with the survey's header, printed once per scatter record (or once for the
 * survey), finished and closed. The id is what the report settings store for a selected item.
 */
abstract class ReportItem {

    private final PrombeReportProvider report;
    private final int id;
    private final String fileName;
    /**
     * Every item starts selected until setSelected changes it.
     */
    private boolean selected = true;
    @Nullable
    private PrintWriter writer;

    ReportItem(PrombeReportProvider report, int id, String fileName) {
        this.report = report;
        this.id = id;
        this.fileName = fileName;
    }

    PrombeReportProvider getReport() {
        return report;
    }

    int getId() {
        return id;
    }

    boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Creates the file in the folder and writes its header.
     *
     * @param first the first value of the span the file covers (such as the sailed distance of the first record)
     * @param last the last value of that span
     */
    void open(Path dir, ScatterAccumulator ac, float first, float last) throws IOException {
        // Files.newBufferedWriter with no options creates the file or truncates an existing one of
        // that name.
        writer = new PrintWriter(Files.newBufferedWriter(dir.resolve(fileName)));
        Survey survey = ac.getSurvey();
        // The survey line is written before the subclass header, so every report file begins the
        // same way.
        writer.println("% SURVEY: " + survey.getCompId().getNation() + " " + survey.getCompId().getPlatform() + " "
                + survey.getCompId().getSurvey() + " (" + survey.getSurveyTitle() + ")");
        writeHeader(writer, ac, first, last);
    }

    /**
     * The default writes no header of its own; subclasses override it.
     */
    void writeHeader(PrintWriter out, ScatterAccumulator ac, float first, float last) {
    }

    abstract void print(ScatterAccumulator ac) throws IOException;

    /**
     * Called after the last print; the default writes nothing.
     */
    void finish(ScatterAccumulator ac) throws IOException {
    }

    PrintWriter out() {
        return writer;
    }

    /**
     * Closes the file; a second call does nothing.
     */
    void close() {
        if (writer != null) {
            writer.close();
            // After this, out() returns null until the next open.
            writer = null;
        }
    }
}
