/*
 * Writes an idx file for each pending file in order while updating progress. Each file's sequence
 * numbers continue from the last sequence in the nearest earlier file whose index reads and is not
 * empty. Files indexed earlier in the same run count, since their idx files exist by then. The
 * search relies on pendingFiles keeping the same order as files.
 */
package no.torteno.beam.index;

import java.io.UncheckedIOException;
import java.util.logging.Level;

import no.torteno.korona.data.DataException;
import no.torteno.korona.data.io.index.IndexReader;
import no.torteno.tools.logging.Log;
import no.torteno.tools.concurrent.CancelToken;

/** Task performing the index writing.
 */
class IndexTask {
    /**
     * Position in owner.files reached so far; it only moves forward across calls to
     * findStartValue.
     */
    private int cursor;
    final IndexCreator owner;

    IndexTask(IndexCreator owner) {
        this.owner = owner;
    }

    final void process(CancelToken token) {

        for (int i = 0; i < owner.pendingFiles.size(); i++) {
            var fileRef = owner.pendingFiles.get(i);
            // Cancellation is checked before each file, so a file already being written finishes
            // or is abandoned through the writer's own token checks.
            if (token.isCancelled()) {
                return;
            }
            owner.progress.setStep(i, fileRef.getFileEntry().getIdxPath().getFileName().toString());

            try {
                long startValue = findStartValue(fileRef, token);
                Sh80IndexWriter.writeIndex(fileRef.getFileEntry(), startValue, token,
                        owner.progress.getListener());
            } catch (Exception e) {
                Log.LOGGER.log(Level.WARNING,
                        "Error creating SH80 idx file for " + fileRef.getName(), e);
            }
        }
    }

    private long findStartValue(SonarFileRef fileRef, CancelToken token) {
        // fileRef must appear in files at or after cursor, and it is matched by identity.
        while (owner.files.get(cursor) != fileRef) {
            cursor++;
        }
        // Walks backwards from the file just before fileRef. An empty summary or a DataException
        // moves to the next earlier file. An UncheckedIOException is logged and the walk also
        // continues.
        for (int i = cursor - 1; i >= 0 && !token.isCancelled(); i--) {
            var candidate = owner.files.get(i);
            var path = candidate.getFileEntry().getIdxPath();
            try {
                var frame = IndexReader.read(path, candidate.getPaths(), owner.dataset);
                if (frame.getSummary().isEmpty()) {
                    continue;
                }
                return frame.getSummary().last.getSequence();
            } catch (DataException e) {
                // Try the next previous
                continue;
            } catch (UncheckedIOException e) {
                Log.LOGGER.log(Level.WARNING, "Error reading index file " + path, e);
            }
        }
        // Used when no earlier file yields a sequence or the search was cancelled.
        return 1;
    }
}
