// Stand-in for the processing engine's data file: a file (or set of files) of one data format, opened for reading.
package no.torteno.korona.data.file;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.reader.calibration.table.CalibrationTable;
import no.torteno.korona.data.model.SummaryBuilder;
import no.torteno.korona.data.source.Channel;
import no.torteno.tools.time.NtTime;

/**
 * Data files sort by their path.
 */
public abstract class DataFile implements Comparable<DataFile> {

    @Override
    public int compareTo(DataFile other) {
        return getPath().compareTo(other.getPath());
    }

    public abstract Path getPath();

    /** The files the data lies in. */
    public abstract List<Path> getPaths();

    /** Reads the file's summary and makes its data set. */
    public abstract DataFileFactory getFactory();

    /** The channels (sectors) of the data, channel 1 first; none when the format does not tell. */
    public List<Channel> getChannels() {
        return List.of();
    }

    /** Whether an NT time lies from the file's first ping up to its end record; never for a file without pings. */
    public boolean containsTime(long ntTime) {
        SummaryBuilder.Span span = getFactory().getSummary().getSummary();
        if (span.isEmpty()) {
            return false;
        }
        long millis = NtTime.toMillis(ntTime);
        return millis >= span.first.getTime() && (span.last == null || millis < span.last.getTime());
    }

    /** The calibrations of the file's folder. */
    public CalibrationTable.Source getCalibrations() {
        return CalibrationTable.forFolder(getPath().toAbsolutePath().getParent());
    }
}
