/*
 * Lists the regular files in a directory tree, stopping early on cancellation, and converts
 * between lists of Path and File.
 */
package no.torteno.tools.files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import no.torteno.tools.concurrent.CancelToken;

/**
 * Lists the files below a directory.
 */
public class FileLists {

    private FileLists() {
    }

    /**
     * The regular files in the directory and its subdirectories, sorted by path. A cancelled listing returns the
     * files found so far.
     */
    public static List<Path> list(Path directory, CancelToken cancel) throws IOException {
        try (Stream<Path> paths = Files.walk(directory)) {
            // takeWhile ends the walk at the first path reached after cancelling, and only what
            // was gathered is sorted. The starting directory itself is walked but then filtered
            // out, since it is not a regular file.
            return paths.takeWhile(p -> !cancel.isCancelled()).filter(Files::isRegularFile).sorted().toList();
        }
    }

    public static List<File> toFiles(List<Path> paths) {
        return paths.stream().map(Path::toFile).toList();
    }

    public static List<Path> toPaths(List<File> files) {
        return files.stream().map(File::toPath).toList();
    }
}
