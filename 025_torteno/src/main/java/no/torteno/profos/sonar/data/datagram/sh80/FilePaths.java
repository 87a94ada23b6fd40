/*
 * Holds a sonar file path and derives its idx companion by swapping the extension; getAllPaths
 * returns both.
 */
package no.torteno.profos.sonar.data.datagram.sh80;

import java.nio.file.Path;
import java.util.List;

import no.torteno.tools.io.PathUtils;

final class FilePaths {

    private final Path path;

    FilePaths(Path path) {
        this.path = path;
    }

    Path getPath() {
        return path;
    }

    Path getIdxPath() {
        return PathUtils.withExtension(path, ".idx");
    }

    List<Path> getAllPaths() {
        return List.of(path, getIdxPath());
    }
}
