/*
 * Loads the ping index of a sonar file. The constructor opens the idx file, keeps its survey info,
 * records and navigation, and wraps each record with the header as an IndexPingEntry. It then maps
 * each record's file index to the ping file listed by DataFileSet, so files.get(k) belongs to
 * pings.get(k).
 */
package no.torteno.beam.index;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import no.torteno.korona.data.DataException;
import no.torteno.korona.data.file.DataOptions;
import no.torteno.korona.data.io.index.IndexPingEntry;
import no.torteno.korona.data.io.index.IndexFile;
import no.torteno.korona.data.source.BasicChannel;
import no.torteno.korona.data.source.Channel;
import no.torteno.korona.data.ping.DataMetadata;
import no.torteno.korona.data.model.DataInfo;
import no.torteno.korona.data.meta.Navigation;
import no.torteno.korona.data.DataStore;
import no.torteno.korona.data.io.index.IndexRecord;
import no.torteno.korona.data.io.index.PingEntry;
import no.torteno.korona.data.util.DataDefaults;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.DataFileSet;
import no.torteno.tools.concurrent.CancelToken;

import org.jetbrains.annotations.Nullable;

/**
 * Ping index data for a sonar file.
 */
public class SonarFrame extends DataOptions {
    private final DataInfo info;
    private final List<IndexRecord> pings;
    private final List<PingEntry> pingEntries;
    @Nullable
    private final Navigation navigation;
    private final List<DataEntry> files;

    SonarFrame(FilePair file, DataStore dataset, DataDefaults defaults, CancelToken cancelToken) {
        var source = IndexFile.open(defaults,
                file.getIdxPath(),
                dataset);
        info = new DataInfo(source.getHeader().toSurveyInfo());
        pings = source.getRecords();
        navigation = source.getNavigation();
        // Each entry pairs a record with the shared file header, in record order.
        pingEntries = pings.stream()
                .map(p -> new IndexPingEntry(source.getHeader(), p))
                .collect(Collectors.toList());

        var actualFiles = new DataFileSet(file.getPath(), cancelToken)
                .getFiles();
        files = new ArrayList<>(pings.size());
        // When cancelled here, files stays empty while pings and entries are already filled, so
        // the lists no longer line up.
        if (cancelToken.isCancelled()) {
            return;
        }

        for (IndexRecord p : pings) {
            int index = (int) p.getFileIndex();
            // Every record must point inside the listed files; one bad index aborts construction
            // with a DataException.
            if (index < 0 || index >= actualFiles.size()) {
                throw new DataException("File index out of range: " + index);
            }
            files.add(actualFiles.get(index));
        }

        // This counts records rather than distinct files, so two records pointing at one file
        // count twice. Example: 120 files and 100 records give "Unused files: 20".
        int unused = actualFiles.size() - files.size();
        if (unused > 0) {
            defaults.addNotice("Unused files: " + unused);
        }
    }

    public void close() {
    }

    @Override
    public List<? extends DataMetadata> getRecords() {
        return pings;
    }

    public Navigation getNavigation() {
        return navigation;
    }

    public List<PingEntry> getEntries() {
        return pingEntries;
    }

    @Override
    public DataInfo getMetadata() {
        return info;
    }

    public Channel openChannel(DataMetadata metadata, CancelToken progress) {
        // The channel is built from this frame's metadata, and the metadata argument is not used.
        return new BasicChannel(getMetadata());
    }

    public List<DataEntry> getFiles() {
        return files;
    }

}
