package no.torteno.promus.lsss.c.a.a.render;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;

import lombok.SneakyThrows;

import no.torteno.korona.util.index.sparse.SparseGrid;
import no.torteno.promus.lsss.grid.Tracker;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.tools.files.FileUtils;
import no.torteno.tools.logging.Log;

import org.jetbrains.annotations.Nullable;

/**
 * Represents the contents of school cache files as saved to disk.
 *
 */
final class SchoolCacheFile {

    /**
     * The version number of the file format used in the current release.
     */
    private final static String FORMAT_VERSION = "3";

    /**
     * The school tracker data loaded from the cache or tracker.
     */
    final Tracker schoolData;

    /**
     * Written after the tracker data and read back from the same position.
     */
    final SparseGrid firstIndex;

    final SparseGrid secondIndex;

    /**
     * Constructs a new instance from the given data.
     *
     * @param schoolData the school tracker data
     * @param firstIndex the first index
     * @param secondIndex the second index
     */
    SchoolCacheFile(Tracker schoolData, SparseGrid firstIndex, SparseGrid secondIndex) {
        this.schoolData = schoolData;
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
    }

    /**
     * Saves the loaded data to disk, writing a temporary file first. I/O
     * errors are propagated without being declared.
     *
     * @param path the target file
     */
    @SneakyThrows
    void write(Path path) {
        // Data goes to a sibling .tmp file first, so the target is replaced only by the final
        // move. If writing fails before the move, the target is left as it was.
        Path temp = Path.of(path + ".tmp");
        FileUtils.createDirectories(path.getParent());
        try (DataOutputStream stream = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(temp)))) {
            // The version string comes first, and read returns null for any other value. Change
            // FORMAT_VERSION whenever the written fields or their order change.
            stream.writeUTF(FORMAT_VERSION);
            schoolData.write(stream);
            firstIndex.write(stream);
            secondIndex.write(stream);
        }
        FileUtils.move(temp, path);
    }

    /**
     * Reads and returns a cache file from the given path.
     *
     * @param path the file to read
     * @param shipData the ship data
     * @return the loaded cache file, or null if it could not be read
     */
    @Nullable
    static SchoolCacheFile read(Path path, PingTransform shipData) {
        SchoolCacheFile result;
        // Any IOException, including a missing file, gives null. A warning is logged only if the
        // file exists, so an absent cache stays silent.
        try (DataInputStream in = new DataInputStream(Files.newInputStream(path))) {
            String format = in.readUTF();
            if (format.equals(FORMAT_VERSION)) {
                // Read order must match write: tracker, first index, then second index.
                Tracker tracker = new Tracker(in, shipData);
                SparseGrid first = new SparseGrid(in);
                SparseGrid last = new SparseGrid(in);
                result = new SchoolCacheFile(tracker, first, last);
            } else {
                result = null;
            }
        } catch (IOException ex) {
            if (Files.exists(path)) {
                Log.LOGGER.log(Level.WARNING, "Error reading school cache file " + path, ex);
            }
            result = null;
        }
        return result;
    }
}
