/*
 * Pairs a sonar data file with its index file, whose path is the same path with the extension
 * changed to ".idx"; getPaths returns the sonar path first, then the idx path.
 */
package no.torteno.beam.index;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import no.torteno.tools.files.FileUtils;

/**
 * File reference that may contain an idx file
 */
class FilePair {
    private final Path path;

    FilePair(Path sonarFile) {
        path = sonarFile;
    }

    Path getPath() {
        return path;
    }

    Path getIdxPath() {
        return FileUtils.withExtension(path, ".idx");
    }

    List<Path> getPaths() {
        return Arrays.asList(getPath(), getIdxPath());
    }
}
