package no.torteno.profos.sonar.data.datagram.sh80;

import java.io.IOException;
import java.nio.file.Path;
import java.util.logging.Level;

import no.torteno.korona.data.BadDataException;
import no.torteno.korona.data.formats.idx.IdxReader;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.source.FileIndex;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.logging.Logs;

/**
 * Writes the idx files of the owner's pending files in list order, so that each file continues the
 * ping numbering of the files before it.
 */
final class IndexTask {

    final IndexBuilder owner;

    /**
     * File index for tracking likely position in file list
     */
    private int cursor;

    IndexTask(IndexBuilder owner) {
        this.owner = owner;
    }

    /**
     * Generate index files for a list of sonar files.
     *
     * @param progress cancellation token
     */
    final void writeAll(CancelToken progress) {
        // Cancellation is checked before each file. A file already being written stops inside
        // writeIdxFile.
        for (int i = 0; i < owner.pendingFiles.size(); i++) {
            IndexedFile currentFile = owner.pendingFiles.get(i);
            if (progress.isCancelled()) {
                return;
            }
            owner.progress.setStep(i, currentFile.getData().getIdxPath().getFileName().toString());
            try {
                long startingPoint = findPingNumber(currentFile, progress);
                IdxFiles.writeIdxFile(currentFile.getData(), startingPoint, progress, owner.progress.subProgress());
            } catch (Exception ex) {
                Logs.LOG.log(Level.WARNING, "Error creating SH80 idx file for " + currentFile.getFileName(), ex);
            }
        }
    }

    /**
     * Takes the number following the last ping number in the nearest earlier file that
     * has a readable, non-empty index; 1 if there is none.
     */
    private long findPingNumber(IndexedFile currentFile,
            CancelToken progress) {
        // Always found, because pendingFiles is filtered from files and keeps its order. So cursor
        // only moves forward across calls.
        while (owner.files.get(cursor) != currentFile) {
            cursor++;
        }

        // Idx files written earlier in this same run are found here, because each one is moved
        // into place before the next file starts.
        for (int i = cursor - 1; i >= 0 && !progress.isCancelled(); i--) {
            Path previousIdxFilePath = owner.files.get(i).getData().getIdxPath();
            try {
                FileIndex previousIndex = IdxReader.read(previousIdxFilePath, owner.project);
                if (previousIndex.getSamples().isEmpty()) {
                    continue;
                }

                Ping lastSample = (Ping) previousIndex.getSamples().getLast();
                // This value becomes the first ping number of the current file.
                return lastSample.getPingNumber() + 1;
            } catch (BadDataException ex) {
                // continue loop with previous file
            } catch (IOException ex2) {
                // An unreadable index is logged, and the search moves on to the next earlier file.
                Logs.LOG.log(Level.WARNING, "Error reading index file " + previousIdxFilePath, ex2);
            }
        }
        return 1L;
    }

}
