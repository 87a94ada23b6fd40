package no.torteno.profos.sonar.data.datagram.sh80;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Stream;

import lombok.SneakyThrows;
import no.torteno.korona.data.core.IdxEntry;
import no.torteno.korona.data.formats.idx.writer.IdxWriter;
import no.torteno.korona.data.ping.meta.idx.Channel;
import no.torteno.korona.data.ping.meta.idx.IdxHeader;
import no.torteno.korona.data.source.DataFile;
import no.torteno.profos.data.SonarEntry;
import no.torteno.profos.data.SonarFileIndex;
import no.torteno.profos.data.SonarLoader;
import no.torteno.profos.data.SonarRecord;
import no.torteno.tools.Maths;
import no.torteno.tools.ProgressListener;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.io.PathUtils;
import no.torteno.tools.logging.Logs;

public final class IdxFiles {

    private IdxFiles() {
    }

    /**
     * Writes the idx file of a sonar file, numbering its pings from the given
     * first number. The file is written under a temporary name and moved into
     * place unless cancelled.
     *
     * @param p paths of the sonar file and its idx file
     * @param firstNumber ping number of the first ping
     * @param cancelled cancellation token
     * @param progress progress of this file
     */
    @SneakyThrows
    static void writeIdxFile(FilePaths p, long firstNumber, CancelToken cancelled, ProgressListener progress) {
        Path idxFile = p.getIdxPath();
        // Work goes into a .tmp file, so the idx path exists only after a completed write.
        // missingIndexFiles checks that path alone.
        Path idxWorkFile = PathUtils.withExtension(idxFile, ".tmp");
        IdxWriter writer = null;

        SonarLoader loader = new SonarLoader();
        try (SonarFileIndex raw1reader = new SonarFileIndex(p.getPath(), cancelled)) {
            List<SonarEntry> entries = raw1reader.getIndex().getEntries();

            long pingNumber = firstNumber;

            // Cancellation ends the loop. The writer is still closed below, and its .tmp file is
            // deleted.
            for (int i = 0; i < entries.size() && !cancelled.isCancelled(); i++) {
                SonarEntry entry = entries.get(i);
                SonarRecord record;

                try {
                    // load does not declare IOException
                    if (false) {
                        throw (IOException) null;
                    }
                    record = loader.load(entry);
                } catch (IOException ex) {
                    // A record that fails to load takes no ping number. Ping numbers stay
                    // consecutive while the stored file indexes may skip values.
                    Logs.LOG.log(Level.WARNING, "Error loading sonar data: " + entry, ex);
                    continue;
                }

                // The writer and header are created from the first record that loads. If none
                // load, neither a .tmp nor an idx file is created.
                if (writer == null) {
                    writer = new IdxWriter(idxWorkFile);
                    writer.writeHeader(buildHeader(record).toRecord());
                }

                IdxEntry idxWriterEntry = new IdxEntry(record.getEpochSeconds(),
                        pingNumber, 0.0, record.getPosition().getPoint(), i);
                pingNumber++;
                writer.write(idxWriterEntry);

                // Fraction of entries done. With 11 entries, i = 10 reports 1.0.
                progress.setProgress((double) i / (entries.size() - 1));
            }
        }

        if (writer != null) {
            writer.close();
            if (cancelled.isCancelled()) {
                Files.deleteIfExists(idxWorkFile);
            } else {
                // Any existing idx file is removed first, so the move puts the new one in its
                // place.
                Files.deleteIfExists(idxFile);
                PathUtils.move(idxWorkFile, idxFile);
            }
        }
    }

    /**
     * Create a data header from the first record of a file.
     */
    private static IdxHeader buildHeader(SonarRecord record) {
        // The header time is that of the first loaded record.
        IdxHeader result = new IdxHeader(record.getEpochSeconds());
        result.setSurvey("SH80 Survey ???");
        result.setTransect("SH80 Transect ???");
        result.setSounder("SH80 Sounder ???");
        result.setVersion("SH80 Version ???");

        result.getChannels().add(buildEntry(record));

        return result;
    }

    /**
     * Create a channel from the first record of a file.
     */
    private static Channel buildEntry(SonarRecord record) {
        Channel entry = new Channel();

        entry.setFrequency(record.getZone().getFrequency());
        entry.setName("SH80: " + entry.getFrequency() + " kHz");
        return entry;
    }

    /**
     * Get the sonar files of a set of data files that have no idx file yet.
     *
     * @param fullData data files
     * @return files without an idx file
     */
    public static Stream<IndexedFile> missingIndexFiles(Collection<? extends DataFile> fullData) {
        // The existence check runs against the file system each time the stream is consumed.
        return Maths.ofType(fullData, IndexedFile.class)
                .filter(source -> !Files.exists(source.getData().getIdxPath()));
    }

}
