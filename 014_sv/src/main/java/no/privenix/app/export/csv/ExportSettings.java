/*
 * Base of the CSV export forms. Subclasses hold their parameters as public fields and build an
 * ExportWriter. This class keeps the files given for file-valued parameters and the fixed UTC
 * formats for the date and time columns, so the output does not depend on the default time zone.
 */
package no.privenix.app.export.csv;

import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import no.torteno.korona.data.source.DataContext;
import no.torteno.tools.param.ParameterName;

/**
 * The settings of one CSV export form; the form's parameters are its public fields, and it creates the writer that
 * collects and writes the rows.
 */
public abstract class ExportSettings {
    /**
     * Eight digits, written on the first row of each UTC date.
     */
    public static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZoneOffset.UTC);
    /**
     * Six digits, written on every row.
     */
    public static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HHmmss").withZone(ZoneOffset.UTC);

    /**
     * Keyed by the parameter's name, not by the ParameterName object, so two objects with the same
     * name share one file; a second set replaces the first.
     */
    private final Map<String, Path> parameterFiles = new HashMap<>();

    public abstract ExportWriter createWriter(DataContext context);

    /**
     * The file given for the named parameter, such as an offset file.
     *
     * @throws IllegalStateException when no file was given
     */
    public Path getParameterFile(ParameterName name) {
        // A missing file is an error here rather than a null the caller must check.
        Path path = parameterFiles.get(name.getName());
        if (path == null) {
            throw new IllegalStateException("No file given for " + name.getTitle());
        }
        return path;
    }

    public void setParameterFile(ParameterName name, Path path) {
        parameterFiles.put(name.getName(), path);
    }
}
