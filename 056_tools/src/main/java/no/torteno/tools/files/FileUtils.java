/*
 * Static file helpers that wrap IOException in UncheckedIOException. They create, list,
 * empty-delete and move directories and files, and read a whole file into a byte buffer. They also
 * build sibling names from suffixes and extensions and write a folder tree into a zip stream.
 */
package no.torteno.tools.files;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.List;
import java.util.stream.Stream;

/**
 * File operations whose I/O errors are unchecked.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Creates the directory and its missing parents.
     */
    public static void createDirectories(Path dir) {
        try {
            // An existing directory is no error; an existing non-directory at the path makes it
            // throw.
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The regular files in the directory, sorted by name; none when it does not exist.
     */
    public static List<Path> listFiles(Path dir) {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(dir)) {
            // All entries come from one folder, so sorting the paths sorts them by file name.
            return files.filter(Files::isRegularFile).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The regular files in the directory that the matcher accepts, sorted by name.
     */
    public static List<Path> listFiles(Path dir, PathMatcher matcher) {
        // The matcher sees the whole path as listed, not just the file name.
        return listFiles(dir).stream().filter(matcher::matches).toList();
    }

    /**
     * Deletes the directory when it exists and holds nothing.
     */
    public static void deleteIfEmpty(Path dir) {
        if (!Files.isDirectory(dir)) {
            return;
        }
        try (Stream<Path> entries = Files.list(dir)) {
            // findAny reads at most one entry, so a large folder isn't listed in full.
            if (entries.findAny().isEmpty()) {
                Files.delete(dir);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The file's whole content in a buffer of the given byte order.
     */
    public static java.nio.ByteBuffer mapBuffer(Path file, java.nio.ByteOrder order) {
        try {
            // The whole file is read into a heap array, not mapped; a file over about 2 GB makes
            // readAllBytes throw OutOfMemoryError.
            return java.nio.ByteBuffer.wrap(Files.readAllBytes(file)).order(order);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The file name without its extension: "a/b.dat" gives "b".
     */
    public static String baseName(Path file) {
        String name = file.getFileName().toString();
        int dot = name.lastIndexOf('.');
        // The check dot > 0 keeps a leading dot: ".profile" stays ".profile", while "a.tar.gz"
        // gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The path with the suffix added to its file name: "a/b.dat" with ".lck" gives "a/b.dat.lck".
     */
    public static Path withSuffix(Path file, String suffix) {
        return file.resolveSibling(file.getFileName() + suffix);
    }

    /**
     * The path with its extension replaced, or added when it has none: "a/b.dat" with ".idx" gives "a/b.idx".
     */
    public static Path withExtension(Path file, String extension) {
        // The extension must include its dot; ".profile" with ".idx" gives ".profile.idx".
        return file.resolveSibling(baseName(file) + extension);
    }

    /**
     * Moves the file, replacing the target.
     */
    public static void move(Path source, Path target) {
        try {
            // Without REPLACE_EXISTING, an existing target would make the move throw.
            Files.move(source, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A file offered to {@link #zip}. */
    public record FileInfo(Path path) {
        public String getFileName() {
            return path.getFileName().toString();
        }
    }

    /**
     * Writes the regular files below the folder that the filter accepts into the zip, named by their path below it
     * after the prefix; stops between files once the handle is cancelled.
     */
    public static void zip(String prefix, java.util.zip.ZipOutputStream zip, Path folder,
            no.torteno.tools.concurrent.CancelToken handle, java.util.function.Predicate<FileInfo> filter)
            throws IOException {
        if (!Files.isDirectory(folder)) {
            return;
        }
        try (Stream<Path> files = Files.walk(folder)) {
            // Sorting first gives the zip a stable entry order; the folder and its subfolders get
            // no entries of their own.
            for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                // Checked before each file, so a cancelled zip holds only whole entries.
                if (handle.isCancelled()) {
                    return;
                }
                if (filter.test(new FileInfo(file))) {
                    zip.putNextEntry(new java.util.zip.ZipEntry(
                            prefix + folder.relativize(file).toString().replace('\\', '/')));
                    // Files.copy writes into the zip stream without closing it; the caller
                    // finishes and closes the zip.
                    Files.copy(file, zip);
                    zip.closeEntry();
                }
            }
        }
    }
}
