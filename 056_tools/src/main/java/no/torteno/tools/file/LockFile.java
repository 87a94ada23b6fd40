/*
 * Guards a file with an exclusive lock on a separate lock file, at two levels: a per-path
 * semaphore shared by all threads of this program, then the file-system lock on the channel. The
 * order of calls is open, then lock, then close. close releases both levels and closes the
 * channel.
 */
package no.torteno.tools.file;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

/**
 * A lock file beside the file it guards: {@link #lock} waits until no other holder, in this program (another
 * thread) or another program, has it; {@link #close} releases it. The lock file itself is left in place.
 */
public final class LockFile implements AutoCloseable {

    /** The file system's lock is held per program, so threads of this program take turns here first. */
    private static final Map<Path, Semaphore> HOLDERS = new ConcurrentHashMap<>();

    private final Path path;
    private final FileChannel channel;
    private FileLock lock;

    private LockFile(Path path, FileChannel channel) {
        this.path = path;
        this.channel = channel;
    }

    /** Opens (creating when needed, with its folder) the lock file, without locking it yet. */
    public static LockFile open(Path path) throws IOException {
        // Normalizing the absolute path makes different spellings of one file, such as
        // "x/../a.lck" and "a.lck", share one semaphore.
        Path key = path.toAbsolutePath().normalize();
        java.nio.file.Files.createDirectories(key.getParent());
        return new LockFile(key, FileChannel.open(key, StandardOpenOption.CREATE, StandardOpenOption.WRITE));
    }

    public void lock() throws IOException {
        // One permit per path: a second thread waits here rather than reaching channel.lock, which
        // throws OverlappingFileLockException while this program already holds the lock.
        Semaphore holder = HOLDERS.computeIfAbsent(path, p -> new Semaphore(1));
        try {
            holder.acquire();
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets callers still see the interrupt after the
            // exception.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted while waiting for " + path);
        }
        try {
            lock = channel.lock();
        } catch (IOException | RuntimeException e) {
            // Giving the permit back on failure keeps other threads from waiting forever.
            holder.release();
            throw e;
        }
    }

    @Override
    public void close() throws IOException {
        try {
            // Without a held lock, close only closes the channel.
            if (lock != null) {
                lock.release();
                lock = null;
                HOLDERS.get(path).release();
            }
        } finally {
            // The channel is closed even when releasing the lock throws.
            channel.close();
        }
    }
}
