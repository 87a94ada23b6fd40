/*
 * Builds an idx file for one sonar file. Each ping listed by DataFileSet is loaded, and one
 * IndexRecord per loadable ping is written with consecutive sequence numbers from the caller's
 * start value. Output goes to a ".tmp" file that replaces the idx file only when the run was not
 * cancelled. filterMissing picks the sonar files that still need this.
 */
package no.torteno.beam.index;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.logging.Level;
import java.util.stream.Stream;

import lombok.SneakyThrows;

import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.io.index.IndexWriter;
import no.torteno.korona.data.io.index.ChannelInfo;
import no.torteno.korona.data.io.index.FileHeader;
import no.torteno.korona.data.io.index.HeaderItem;
import no.torteno.korona.data.io.index.IndexRecord;
import no.torteno.profos.model.DataFileSet;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingLoader;
import no.torteno.tools.ProgressListener;
import no.torteno.tools.MathUtils;
import no.torteno.tools.files.FileUtils;
import no.torteno.tools.logging.Log;
import no.torteno.tools.concurrent.CancelToken;

public class Sh80IndexWriter {

    private Sh80IndexWriter() {
    }

    /** Write index file.
     * @param filePair sonar file and its index file
     * @param startValue first sequence number
     * @param cancelToken cancellation flag
     * @param status progress receiver
     */
    @SneakyThrows
    public static void writeIndex(FilePair filePair, long startValue, CancelToken cancelToken, ProgressListener status) {
        var idxPath = filePair.getIdxPath();
        // Writing to a temporary file means an existing idx file is replaced only by a finished
        // one.
        var tmpPath = FileUtils.withExtension(idxPath, ".tmp");

        IndexWriter writer = null;

        var loader = new PingLoader();
        var dataFiles = new DataFileSet(filePair.getPath(), cancelToken)
                .getFiles();
        long sequence = startValue;
        for (int i = 0; i < dataFiles.size() && !cancelToken.isCancelled(); i++) {
            var entry = dataFiles.get(i);
            Ping ping;
            try {
                ping = loader.readPing(entry);
            } catch (IOException e) {
                Log.LOGGER.log(Level.WARNING, "Error loading sonar data: " + entry, e);
                continue;
            }

            // The writer is created at the first ping that loads, and its header comes from that
            // ping. If no ping loads, no file is written and any existing idx file is untouched.
            if (writer == null) {
                writer = new IndexWriter(tmpPath);
                var header = createFileHeader(ping);
                for (HeaderItem info : header.getItems()) {
                    writer.writeHeader(info);
                }
            }

            // The last field is i, the position in dataFiles counting skipped pings, so SonarFrame
            // can map records back to files. Example: start 10 with ping 1 failing gives records
            // (10, file 0) and (11, file 2).
            var sample = new IndexRecord(ping.getSeconds(),
                    sequence++,
                    0.0,
                    ping.getPosition().getPosition(),
                    i);
            writer.write(sample);

            // Fraction of the list done, for example i = 2 of 5 files gives 2 / 4 = 0.5.
            status.setProgress((double) i / (dataFiles.size() - 1));
        }

        if (writer != null) {
            writer.close();

            // On cancel the partial output is discarded and the old idx file stays. Otherwise the
            // old file is deleted first, then replaced by the temporary file.
            if(cancelToken.isCancelled()) {
                Files.deleteIfExists(tmpPath);
            } else {
                Files.deleteIfExists(idxPath);
                FileUtils.move(tmpPath, idxPath);
            }
        }
    }

    private static FileHeader createFileHeader(Ping p) {
        var header = new FileHeader(p.getSeconds());
        header.setSurvey("SH80 Survey ???");
        header.setTransect("SH80 Transect ???");
        header.setSounder("SH80 Sounder ???");
        header.setVersion("SH80 Version ???");

        header.getChannels().add(createChannelInfo(p));
        return header;
    }

    private static ChannelInfo createChannelInfo(Ping p) {
        var channel = new ChannelInfo();
        // The channel frequency is the ping sample's getTemperature() value divided by 1000, and
        // the channel name shows it with "kHz".
        channel.setFrequency(p.getSample().getTemperature() / 1000);
        channel.setName("SH80: " + channel.getFrequency() + " kHz");
        return channel;
    }

    /** Sonar data files without existing idx file.
     * @param paths all files from a dataset
     * @return filtered list
     */
    public static Stream<SonarFileRef> filterMissing(Collection<? extends DataFile> paths) {
        // Keeps only SonarFileRef entries whose idx path does not exist at the moment of the call.
        return MathUtils.ofType(paths, SonarFileRef.class)
                .filter((f) -> !Files.exists(f.getFileEntry().getIdxPath()));
    }
}
