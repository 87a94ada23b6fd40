// Stand-in for the desktop host's export task: an engine module that writes its files into the host's export folder.
package no.torteno.lsss.tasks.export;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.config.settings.directories.keys.DirectoryKey;
import no.torteno.lsss.core.engine.EngineModule;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.progress.ProgressMonitor;

/**
 * The host runs {@link #export} with its cancel token and progress; the files go to the export folder, or the working
 * folder when none is set.
 */
public abstract class ExportTask extends EngineModule {

    protected ExportTask(Plugin plugin, ParameterName key, String description) {
        super(plugin, key, description);
    }

    protected abstract void export(CancelToken monitor, ProgressMonitor progress);

    /** Runs the export as the host does. */
    public void run(CancelToken monitor, ProgressMonitor progress) {
        export(monitor, progress);
    }

    /**
     * Gives the file its path in the folder under the export folder, and makes the folder.
     */
    protected void prepareOutput(String folder, ExportFile file) throws IOException {
        Path base = getApp().getDirectory(DirectoryKey.EXPORT_OUTPUT);
        Path dir = (base != null ? base : Path.of("")).resolve(folder);
        Files.createDirectories(dir);
        file.setPath(dir.resolve(file.getFileName()));
    }

    /**
     * Gives each file its path in the export folder, named with the suffix between its name and its extension.
     */
    protected void prepareFiles(String suffix, ExportFile... files) {
        Path base = getApp().getDirectory(DirectoryKey.EXPORT_OUTPUT);
        Path dir = base != null ? base : Path.of("");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        for (ExportFile file : files) {
            file.setPath(dir.resolve(file.getName() + suffix + file.getSuffix()));
        }
    }

    protected ObjectWriter getObjectWriter() {
        return new ObjectMapper().writerWithDefaultPrettyPrinter();
    }

    protected JsonGenerator createGenerator(ObjectWriter writer, OutputStream out) throws IOException {
        return writer.createGenerator(out);
    }

    /**
     * The settings the host shows for the export; none by default.
     */
    protected List<? extends Parameter<?>> getOptions() {
        return List.of();
    }

    /**
     * Gives each file its path in the export folder, named with the range's first and last ping times (epoch
     * milliseconds).
     */
    protected void prepareFiles(PingRange range, ExportFile... files) {
        prepareFiles(range.isEmpty() ? "" : "_" + range.lower.getInstant().toEpochMilli() + "_"
                + range.upper.getInstant().toEpochMilli(), files);
    }

    /** The file that lists the data file groups an export covers. */
    protected ExportFile createGroupFile() {
        return new ExportFile("dataFileGroups", ".txt");
    }

    /** Writes a line for each data file group with pings in the range: its first and last ping time there and their count. */
    protected void exportGroups(ExportFile file, DataFileSet groups, PingRange range) {
        try (PrintWriter writer = file.openWriter()) {
            writeColumnNames(writer, List.of("First ping", "Last ping", "Pings"));
            for (DataFileSet group : groups.getSources()) {
                List<PingIndex> pings = group.slotsIn(range);
                if (!pings.isEmpty()) {
                    writeValues(writer, List.of(pings.getFirst().getInstant().toString(),
                            pings.getLast().getInstant().toString(), Integer.toString(pings.size())));
                }
            }
        }
    }

    /** Writes the comment lines that start a text export file: its format and when it was written. */
    protected void writeHeader(PrintWriter writer, String format) {
        writer.println("# " + getDescription());
        writer.println("# Format: " + format);
        writer.println("# Written: " + Instant.now());
    }

    /** Writes the column names, tab separated. */
    protected void writeColumnNames(PrintWriter writer, List<String> names) {
        writer.println(String.join("\t", names));
    }

    /** Writes one row of values, tab separated. */
    protected void writeValues(PrintWriter writer, List<String> values) {
        writer.println(String.join("\t", values));
    }
}
