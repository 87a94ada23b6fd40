// Stand-in for the desktop host's data export action: writes the pings of a range of a plug-in's data to the export folder.
package no.torteno.lsss.actions.export;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.config.settings.directories.keys.DirectoryKey;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.tasks.export.ExportTask;
import no.torteno.tools.ExportTarget;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.options.DataCategory;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.progress.ProgressMonitor;

/**
 * The host runs it as an export task; the target is the export folder's folder of the category's key.
 */
public abstract class DataExportAction extends ExportTask {
    private final DataCategory category;

    protected DataExportAction(Plugin plugin, DataCategory category, String description) {
        super(plugin, new ParameterName(category.key(), category.label()), description);
        this.category = category;
    }

    public abstract void export(ProgressMonitor monitor, ExportTarget sink);

    @Override
    protected void export(CancelToken monitor, ProgressMonitor progress) {
        Path base = getApp().getDirectory(DirectoryKey.EXPORT_OUTPUT);
        export(progress, new ExportTarget((base != null ? base : Path.of("")).resolve(category.key())));
    }

    protected LsssContext getApplication() {
        return getApp();
    }

    /**
     * Writes the range's pings, its first and last included (number, time, latitude, longitude; tab separated), to
     * "pings.txt" in the target; the empty range writes the header alone.
     */
    protected void exportRange(DataFileSet pings, PingRange range, ProgressMonitor monitor, ExportTarget sink) {
        List<PingIndex> inRange = range == PingRange.EMPTY ? List.of() : pings.getPingIndices(range);
        try (PrintWriter writer = new PrintWriter(Files.newBufferedWriter(sink.resolve("pings.txt")))) {
            writer.println("ping\ttime\tlatitude\tlongitude");
            for (PingIndex ping : inRange) {
                writer.println(ping.getPingNumber() + "\t" + ping.getInstant() + "\t"
                        + (ping.getPosition() == null ? "" : ping.getPosition().getLatitude() + "\t" + ping.getPosition().getLongitude()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
