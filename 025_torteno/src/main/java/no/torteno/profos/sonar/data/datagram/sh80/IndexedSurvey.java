/*
 * Opens an SH80 survey from its idx file and sonar file. The idx entries become the pings and
 * per-ping sources, and each entry's file index picks the matching record from the sonar file's
 * own index. Once construction finishes without cancellation, records matches the pings from
 * getPings one to one, in idx order. The sonar index reader stays open for the life of the object
 * and is released by close.
 */
package no.torteno.profos.sonar.data.datagram.sh80;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.BadDataException;
import no.torteno.korona.data.core.IdxEntry;
import no.torteno.korona.data.core.PingSource;
import no.torteno.korona.data.core.Project;
import no.torteno.korona.data.formats.idx.IdxFile;
import no.torteno.korona.data.formats.sources.IdxPingSource;
import no.torteno.korona.data.ping.Navigation;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingInfo;
import no.torteno.korona.data.ping.PingReader;
import no.torteno.korona.data.source.DataSource;
import no.torteno.korona.data.util.ImportLog;
import no.torteno.profos.data.SonarEntry;
import no.torteno.profos.data.SonarFileIndex;
import no.torteno.tools.concurrent.CancelToken;

import org.jspecify.annotations.Nullable;

public final class IndexedSurvey extends DataSource {

    private final SonarFileIndex reader;
    private final PingInfo info;
    private final List<IdxEntry> samples;
    private final List<PingSource> sources;
    private final @Nullable Navigation navigation;
    private final List<SonarEntry> records;

    /**
     * Creates a source from an existing idx file, matching its entries to the
     * records of the sonar file it describes.
     *
     * @param items paths of the sonar file and its idx file
     * @param p project
     * @param logf log for notices
     * @param cancelled cancellation token
     */
    IndexedSurvey(FilePaths items, Project p, ImportLog logf, CancelToken cancelled) {
        IdxFile loadedIndex = IdxFile.load(items.getIdxPath(), p, logf);
        this.info = new PingInfo(loadedIndex.getHeader());
        this.samples = loadedIndex.getEntries();
        this.navigation = loadedIndex.getNavigation();
        // Each idx entry is wrapped, together with the shared header, as its own ping source.
        this.sources = samples.stream()
                .map(sample -> (PingSource) new IdxPingSource(loadedIndex.getHeader(), sample))
                .toList();
        this.reader = new SonarFileIndex(items.getPath(), cancelled);

        List<SonarEntry> rawIndex = reader.getIndex().getEntries();
        records = new ArrayList<>(samples.size());
        // After cancellation records stays empty while the pings are kept, so the two lists can
        // differ in length.
        if (cancelled.isCancelled()) {
            return;
        }

        for (IdxEntry e : samples) {
            int index = (int) e.getFileIndex();
            // A file index outside the sonar file's entries stops construction with
            // BadDataException instead of skipping the entry.
            if (index < 0 || index >= rawIndex.size()) {
                throw new BadDataException("File index out of range: " + index);
            } else {
                records.add(rawIndex.get(index));
            }
        }

        // Counts the sonar records beyond the number of idx entries; e.g. 120 records and 118
        // entries log a notice of 2.
        int unused = rawIndex.size() - records.size();
        if (unused > 0) {
            logf.addNotice("Unused files: " + unused);
        }
    }

    public void close() {
        reader.close();
    }

    @Override
    public List<? extends Ping> getPings() {
        return samples;
    }

    public @Nullable Navigation getNavigation() {
        return navigation;
    }

    public List<PingSource> getSources() {
        return sources;
    }

    public PingInfo getInfo() {
        return info;
    }

    public PingReader openReader(Ping sample, CancelToken cancelled) {
        return new PingReader(info);
    }

    public List<SonarEntry> getRecords() {
        return records;
    }
}
